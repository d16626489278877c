package app.mesh.model;

/**
 * Query passed to DeviceApi.queryDevices; the interface only hands it on.
 */
public class ModelQuery {
}
