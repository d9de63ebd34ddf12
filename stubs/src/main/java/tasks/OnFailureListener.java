// Stand-in for the Tasks API's failure listener.
package tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
