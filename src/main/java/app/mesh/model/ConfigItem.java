package app.mesh.model;

/**
 * One entry of a device's config list (model subscription / subscribed group address in the JSON);
 * the device config only hands the list on.
 */
public class ConfigItem {
}
