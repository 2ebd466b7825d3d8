package models;

/**
 * The photo pager's files: the file page's model, one file at a time.
 */
public class PhotoPagerModel extends FileManageModel {
}
