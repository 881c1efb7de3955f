package unnamed;

/**
 * How the profile editor lays its fields out.
 */
public class ProfileLayout {
    private int columns;
    private int rows;
    private int spacing;
    private int padding;
    private int gravity;

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
