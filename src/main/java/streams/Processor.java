/*
 * A stage that receives T items as a subscriber and publishes R items.
 */
package streams;

public interface Processor<T, R> extends Subscriber<T>, Publisher<R> { }
