package model;

/**
 * Base class of the models.
 */
public class BaseModel implements mvp.BaseModel {
}
