package transform;

import io.reactivex.b0_2;
import io.reactivex.g0_2;
import io.reactivex.h0_2;

public class SharedTransformer<T> implements h0_2<T, T> {

    /**
     * Holds no state, so one raw instance is shared across every element type T.
     */
    private static final SharedTransformer INSTANCE = new SharedTransformer();

    public static <T> SharedTransformer<T> instance() {
        return INSTANCE;
    }

    @Override
    public g0_2<T> a(b0_2<T> upstream) {
        return upstream.d4(b0_2.c2());
    }
}
