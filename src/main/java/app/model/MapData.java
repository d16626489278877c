/*
 * Response data bean holding entries keyed by string with EntryValue values; the map reference is
 * stored and returned directly and is null until set.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.util.Map;

import app.entry.EntryValue;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MapData extends BaseDataBean implements IMTOPDataObject {

    private Map<String, EntryValue> entries;

    public Map<String, EntryValue> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, EntryValue> entries) {
        this.entries = entries;
    }

}
