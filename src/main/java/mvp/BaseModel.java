package mvp;

/**
 * Marker of a presenter's model.
 */
public interface BaseModel {
}
