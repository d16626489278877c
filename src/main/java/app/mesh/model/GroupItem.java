package app.mesh.model;

/**
 * One group entry of a GroupDetail; the detail only hands the list on.
 */
public class GroupItem {
}
