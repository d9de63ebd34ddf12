// Stand-in for Material's bottom sheet edge-to-edge callback: keeps the sheet's window in step with the edge-to-edge flag.
package f3;

public final class d_2 {
    public final f sheet;

    public d_2(f sheet) {
        this.sheet = sheet;
    }

    public void a() {
        sheet.getWindow().setDecorFitsSystemWindows(!sheet.n);
    }
}
