package app.gallerypicker;

/**
 * The swap grid's removal callback type. SwapGridAdapter.getRemoveCallback always answers null,
 * so no removal is reported through it.
 */
public interface RemoveCallback {
}
