// Stand-in for the AI Labs network library's response data base class.
package com.alibaba.ailabs.tg.mtop.data;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BaseDataBean implements IMTOPDataObject {
}
