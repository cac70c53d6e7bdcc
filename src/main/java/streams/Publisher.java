/*
 * A source that takes subscribers able to consume T or any supertype of it.
 */
package streams;

public interface Publisher<T> {
    void subscribe(Subscriber<? super T> sub);
}
