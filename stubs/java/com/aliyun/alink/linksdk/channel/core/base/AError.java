// Stand-in for the IoT LinkKit SDK channel's error object.
package com.aliyun.alink.linksdk.channel.core.base;

public class AError extends com.aliyun.alink.linksdk.tools.AError {
}
