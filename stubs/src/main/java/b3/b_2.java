// Stand-in for Material's BadgeState.State: colours, number, custom text and visibility.
package b3;

public final class b_2 {
    public int b;
    public int c;
    public int k;
    public String text;
    public Boolean t = Boolean.TRUE;
}
