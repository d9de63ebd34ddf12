// Stand-in for AndroidX Activity's PickVisualMediaRequest: the media type to pick.
package androidx.activity.result;

public final class j_2 {
    public Object a;
}
