// Stand-in for the Tasks API's success listener.
package tasks;

public interface OnSuccessListener {
    void onSuccess(Object result);
}
