/*
 * Plain data holder for object-storage access details. Each field is bound to a JSON key of the
 * same spelling through Gson's SerializedName, so a response body can be turned into an instance
 * and back. Besides credentials, bucket and endpoint, it carries signing inputs and outputs.
 * SignatureUtils reads the session token, secret key, access key id and canonicalized resource,
 * then writes the signature, authorization header, signing date and content type back into the
 * same instance. Nothing here validates or derives a value, and every getter and setter is a
 * direct field read or write.
 */
package com.zennetra.picamera.videorecord.obs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObsAccessInfo {
    @SerializedName("objectKey")
    private String objectKey;

    @SerializedName("accessKeyId")
    private String accessKeyId;

    @SerializedName("secretAccessKey")
    private String secretAccessKey;

    @SerializedName("endPoint")
    private String endPoint;

    @SerializedName("bucketName")
    private String bucketName;

    /**
     * Goes into the x-obs-security-token line of the string to sign; by Java string concatenation
     * a null value becomes the text null there.
     */
    @SerializedName("sessionToken")
    private String sessionToken;

    @SerializedName("expiration")
    private String expiration;

    /**
     * Output field: SignatureUtils stores here the result of HmacSigner.sign over its canonical
     * string.
     */
    @SerializedName("signature")
    private String signature;

    /**
     * Output field: built after signing as "OBS ", then the access key id, a colon and the
     * signature.
     */
    @SerializedName("authorization")
    private String authorization;

    /**
     * Going by the code, the signers store here the GMT date text they signed with, not a computed
     * expiry.
     */
    @SerializedName("signatureExpTime")
    private String signatureExpTime;

    /**
     * Overwritten by signing: signPut stores application/octet-stream and signGet stores an empty
     * string, matching the content-type line each one signed.
     */
    @SerializedName("contentType")
    private String contentType;

    @SerializedName("userAgent")
    private String userAgent;

    /**
     * A primitive int, so a JSON body without recordId leaves it at 0 rather than null.
     */
    @SerializedName("recordId")
    private int recordId;

    @SerializedName("relativeDir")
    private String relativeDir;

    @SerializedName("md5")
    private String md5;

    @SerializedName("host")
    private String host;

    @SerializedName("region")
    private String region;

    @SerializedName("requestType")
    private String requestType;

    /**
     * The element type is unspecified, so Gson fills it with generic parsed values (maps for JSON
     * objects). It stays null when the key is absent.
     */
    @SerializedName("uuidList")
    private List<?> uuidList = null;

    @SerializedName("fileId")
    private String fileId;

    @SerializedName("accessRights")
    private String accessRights;

    /**
     * Both signers append this last and verbatim, with no trailing newline, so any change in its
     * text changes the signature.
     */
    @SerializedName("canonicalizedResource")
    private String canonicalizedResource;

    @SerializedName("apiAbsolutePath")
    private String apiAbsolutePath;

    @SerializedName("virtualFileName")
    private String virtualFileName;

    @SerializedName("virtualFilePath")
    private String virtualFilePath;

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessRights(String accessRights) {
        this.accessRights = accessRights;
    }

    public void setApiAbsolutePath(String apiAbsolutePath) {
        this.apiAbsolutePath = apiAbsolutePath;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCanonicalizedResource(String canonicalizedResource) {
        this.canonicalizedResource = canonicalizedResource;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRelativeDir(String relativeDir) {
        this.relativeDir = relativeDir;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setSignature(String signature) {this.signature = signature;}

    public void setSignatureExpTime(String signatureExpTime) {this.signatureExpTime = signatureExpTime;}

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUuidList(List<?> uuidList) {
        this.uuidList = uuidList;
    }

    public void setVirtualFileName(String virtualFileName) {
        this.virtualFileName = virtualFileName;
    }

    public void setVirtualFilePath(String virtualFilePath) {
        this.virtualFilePath = virtualFilePath;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessRights() {
        return accessRights;
    }

    public String getApiAbsolutePath() {
        return apiAbsolutePath;
    }

    public String getAuthorization() {return authorization;}

    public String getBucketName() {
        return bucketName;
    }

    public String getCanonicalizedResource() {
        return canonicalizedResource;
    }

    public String getContentType() {return contentType;}

    public String getEndPoint() {
        return endPoint;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getFileId() {
        return fileId;
    }

    public String getHost() {
        return host;
    }

    public String getMd5() {
        return md5;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getRegion() {
        return region;
    }

    public String getRelativeDir() {
        return relativeDir;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Prints only objectKey, accessKeyId, endPoint and the secret key. The secret shows as ****
     * when set and as null when absent, and tokens, signatures and the other fields are left out.
     */
    @Override
    public String toString() {
        return "ObsAccessInfo{" +
                "objectKey='" + objectKey + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", secretAccessKey='" + (secretAccessKey == null ? null : "****") + '\'' +
                ", endPoint='" + endPoint + '\'' +
                '}';
    }

    public String getSignatureExpTime() {return signatureExpTime;}

    public String getUserAgent() {
        return userAgent;
    }

    public List<?> getUuidList() {
        return uuidList;
    }

    public String getVirtualFileName() {
        return virtualFileName;
    }

    public String getVirtualFilePath() {
        return virtualFilePath;
    }
}
