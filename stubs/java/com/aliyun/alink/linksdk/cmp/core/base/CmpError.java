// Stand-in for the IoT LinkKit SDK's connection error object.
package com.aliyun.alink.linksdk.cmp.core.base;

public class CmpError extends com.aliyun.alink.linksdk.tools.AError {
}
