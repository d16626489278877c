// Stand-in for the ADSuyi ad SDK's served-ad record (never created: no ad is served).
package cn.admobiletop.adsuyi.ad.data;

public class ADSuyiAdInfo {
}
