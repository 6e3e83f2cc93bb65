// Stand-in of the host platform: the data model of an open form (one data entity; entries with a current row each).
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    /** Hears each change made outside init mode (the view hands it to its plug-ins). */
    private final Consumer<PropertyChangedArgs> listener;

    public FormModel(MainEntityType type, DynamicObject data, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.data = data;
        this.listener = listener;
    }

    /** Puts another data entity in the model (a reload), without events. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // The includeEntry argument is ignored in this stub, and the one data entity with all its
        // entry rows comes back either way. The platform's model takes true as a request to
        // include entry data.
        return data;
    }

    /** The object that holds the field: the head, or the row of the field's entry. */
    private DynamicObject holder(IDataEntityProperty p, int rowIndex) {
        String entity = entryOf(p);
        if (entity.equals(type.getName())) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entity);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    private IDataEntityProperty property(String key) {
        IDataEntityProperty p = type.findProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("Field " + key + " is not in " + type.getName());
        }
        return p;
    }

    private String entryOf(IDataEntityProperty p) {
        return ((DynamicObjectType) p.getParent()).getName();
    }

    @Override
    public Object getValue(String key) {
        IDataEntityProperty p = property(key);
        return getValue(key, getEntryCurrentRowIndex(entryOf(p)));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject holder = holder(property(key), rowIndex);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        IDataEntityProperty p = property(key);
        setValue(key, value, getEntryCurrentRowIndex(entryOf(p)));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        IDataEntityProperty p = property(key);
        DynamicObject holder = holder(p, rowIndex);
        if (holder == null) {
            throw new IllegalArgumentException("No row " + rowIndex + " for " + key);
        }
        Object old = holder.get(key);
        holder.set(key, value);
        Object now = holder.get(key);
        if (initDepth == 0 && !same(old, now)) {
            int row = holder == data ? 0 : rowIndex;
            listener.accept(new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(row, now, old)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        if (entryKey.equals(type.getName())) {
            return 0;
        }
        Integer row = currentRows.get(entryKey);
        return row != null ? row : getEntryEntity(entryKey).isEmpty() ? -1 : 0;
    }

    /** The user moves the focus to a row of the field's entry (none for a head field). */
    public void focus(String key, int rowIndex) {
        String entity = entryOf(type.findProperty(key));
        if (!entity.equals(type.getName())) {
            currentRows.put(entity, rowIndex);
        }
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }
}
