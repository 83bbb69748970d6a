package app.canvas;

/**
 * Handed to a DrawList by whoever builds it; the list keeps it but calls nothing on it.
 */
public interface DrawListener {
}
