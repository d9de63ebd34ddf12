/*
 * A callback that receives a single int value.
 */
package support;

public interface IntCallback {
    void accept(int value);
}
