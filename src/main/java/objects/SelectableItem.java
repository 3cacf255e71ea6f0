/*
 * Pairs a file name with a selection flag that starts false and changes only through setSelect.
 */
package objects;

/**
 * A backup file name with its selection flag in the list.
 */
public class SelectableItem {

    private String name;
    private boolean select = false;

    public SelectableItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
