/*
 * Checks that SharedTransformer turns an upstream error into normal completion, keeping the values
 * emitted before it.
 */
package transform;

import java.io.IOException;

import org.junit.Test;

import io.reactivex.Observable;

public class SharedTransformerTest {

    @Test
    public void anErrorEndsTheStreamAsCompletion() {
        Observable.just(1).concatWith(Observable.error(new IOException("offline")))
                .compose(SharedTransformer.<Integer>instance())
                .test().assertValues(1).assertNoErrors().assertComplete();
    }
}
