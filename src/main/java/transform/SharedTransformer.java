/*
 * Turns any upstream error into normal completion: items already emitted pass through, then the
 * stream ends empty. One stateless instance serves every element type.
 */
package transform;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class SharedTransformer<T> implements ObservableTransformer<T, T> {

    private static final SharedTransformer INSTANCE = new SharedTransformer();

    public static <T> SharedTransformer<T> instance() {
        return INSTANCE;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.onErrorResumeNext(Observable.<T>empty());
    }
}
