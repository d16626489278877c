/*
 * Carries a broad node record for Java serialization: strings, ints, a boolean, a nested NodeTag
 * and many fields typed Object. Because the class implements Serializable, writing it with
 * ObjectOutputStream serializes every field, so any value stored in an Object field must itself be
 * serializable at run time or the write throws NotSerializableException. The nested NodeTag
 * implements Serializable for the same reason, since the location field holds one. The rest is
 * plain getters and setters that store and return values unchanged.
 */
package app.mesh.model;

import java.io.Serializable;

public class NodeDetail implements Serializable {
  /**
   * Object-typed fields accept any value; callers must check the runtime type before casting, and
   * whatever is stored must be Serializable for this node to be written.
   */
  private Object metadata;
  private Object config;
  private String uuid;
  private String serial;
  private String label;
  private String version;
  private String description;
  private Object attributes;
  private String firmware;
  private String hardware;
  private String model;
  /**
   * Primitive ints index, sequence, status and level default to 0 when unset, so a real 0 cannot
   * be told from a missing value.
   */
  private int index;
  private Object properties;
  private String nodeName;
  private String title;
  private String name;
  private int sequence;
  private String type;
  private String region;
  private String zone;
  /**
   * status is an int while state is an Object; the two are separate fields and neither is derived
   * from the other.
   */
  private int status;
  private Object state;
  /**
   * Defaults to false until setEnabled or deserialization sets it.
   */
  private boolean enabled;
  private Object alias;
  private Object extension;
  private Object info;
  private Object payload;
  private Object tags;
  private Object extras;
  private Object extra;
  private Object capabilities;
  /**
   * Typed NodeTag, so this field serializes with the rest of the node; a non-serializable
   * replacement type would break serialization of NodeDetail.
   */
  private NodeTag location;
  private String token;
  private Object owner;
  private int level;

  public String getTitle() {
    return title;
  }

  public String getName() {
    return name;
  }

  public String getZone() {
    return zone;
  }

  public int getSequence() {
    return sequence;
  }

  public String getType() {
    return type;
  }

  public String getRegion() {
    return region;
  }

  public int getStatus() {
    return status;
  }

  public Object getState() {
    return state;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Object getMetadata() {
    return metadata;
  }

  public Object getConfig() {
    return config;
  }

  public Object getAlias() {
    return alias;
  }

  public Object getExtension() {
    return extension;
  }

  public String getUuid() {
    return uuid;
  }

  public String getSerial() {
    return serial;
  }

  public String getLabel() {
    return label;
  }

  public Object getInfo() {
    return info;
  }

  public String getVersion() {
    return version;
  }

  public String getDescription() {
    return description;
  }

  public Object getAttributes() {
    return attributes;
  }

  public String getFirmware() {
    return firmware;
  }

  public String getHardware() {
    return hardware;
  }

  public String getModel() {
    return model;
  }

  public int getIndex() {
    return index;
  }

  public Object getProperties() {
    return properties;
  }

  public String getNodeName() {
    return nodeName;
  }

  public Object getPayload() {
    return payload;
  }

  public Object getTags() {
    return tags;
  }

  public Object getExtras() {
    return extras;
  }

  public Object getExtra() {
    return extra;
  }

  public Object getCapabilities() {
    return capabilities;
  }

  public NodeTag getLocation() {
    return location;
  }

  public String getToken() {
    return token;
  }

  public Object getOwner() {
    return owner;
  }

  public int getLevel() {
    return level;
  }

  public void setMetadata(Object metadata) {
    this.metadata = metadata;
  }

  public void setConfig(Object config) {
    this.config = config;
  }

  public void setAlias(Object alias) {
    this.alias = alias;
  }

  public void setExtension(Object extension) {
    this.extension = extension;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setInfo(Object info) {
    this.info = info;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setAttributes(Object attributes) {
    this.attributes = attributes;
  }

  public void setFirmware(String firmware) {
    this.firmware = firmware;
  }

  public void setHardware(String hardware) {
    this.hardware = hardware;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setProperties(Object properties) {
    this.properties = properties;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }

  public void setTags(Object tags) {
    this.tags = tags;
  }

  public void setExtras(Object extras) {
    this.extras = extras;
  }

  public void setExtra(Object extra) {
    this.extra = extra;
  }

  public void setCapabilities(Object capabilities) {
    this.capabilities = capabilities;
  }

  public void setLocation(NodeTag location) {
    this.location = location;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setOwner(Object owner) {
    this.owner = owner;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setZone(String zone) {
    this.zone = zone;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setState(Object state) {
    this.state = state;
  }

  /**
   * Holds one string value; it implements Serializable so a NodeDetail carrying it in location can
   * still be serialized.
   */
  public static class NodeTag implements Serializable {
    private String value;

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }
}
