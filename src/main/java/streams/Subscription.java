/*
 * Lets a subscriber request n more items or cancel its flow.
 */
package streams;

public interface Subscription {
    void request(long n);
    void cancel();
}
