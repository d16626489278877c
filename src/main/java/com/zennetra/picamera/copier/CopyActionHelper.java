/*
 * Copies fields marked with AutoCopyAction from one object to another by reflection, walking
 * targetClass and then each superclass up to Object. Primitive and String fields are copied by
 * value through the typed Field accessors. Every other annotated field goes to a FieldAccessor
 * whose class the annotation names; that accessor is created once and cached in actionsByClass.
 * The accessor either updates the existing destination object in place or supplies a new one, so
 * nested destination objects are reused when present.
 */
package com.zennetra.picamera.copier;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.query.accessor.FieldAccessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * 属性拷贝工具类
 */
public class CopyActionHelper {
    private static final String TAG = "CopyActionHelper";
    private Class<?> targetClass;
    /**
     * Keyed by accessor class, so every field naming the same action shares one instance for the
     * life of this helper.
     */
    private Map<Class<?>, FieldAccessor> actionsByClass = new ArrayMap<>(); // 加载过的action缓存到这里

    /**
     * targetClass, not the runtime class of the objects later passed to copy, decides which
     * declared fields are visited; both objects must be instances of it or Field.get/set throw
     * IllegalArgumentException.
     */
    public CopyActionHelper(Class<?> targetClass) {
        this.targetClass = targetClass;
    }
    
    private void copyBoolean(Field field, Object targetObject, Object sourceObject)
            throws IllegalAccessException {
        boolean left = field.getBoolean(sourceObject);
        field.setBoolean(targetObject, left);
    }

    private void copyChar(Field field, Object targetObject, Object sourceObject)
            throws IllegalAccessException {
        char left = field.getChar(sourceObject);
        field.setChar(targetObject, left);
    }

    private void copyDouble(Field field, Object targetObject, Object sourceObject)
            throws IllegalAccessException {
        double left = field.getDouble(sourceObject);
        field.setDouble(targetObject, left);
    }
    
    /**
     * 拷贝某个字段
     * @param field 字段
     */
    private void copyField(Field field, Object destObject, Object srcObject)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {

        //	final 和 static 属性不处理
        if (Modifier.isFinal(field.getModifiers())) return;

        if (Modifier.isStatic(field.getModifiers())) return;

        //  必须带有注解
        AutoCopyAction autoCopyAction = field.getAnnotation(AutoCopyAction.class);
        // Fields without the annotation are skipped, primitives and Strings included.
        if (autoCopyAction == null) return;

        // Required for private fields; without it the reflective reads and writes below throw
        // IllegalAccessException.
        field.setAccessible(true);
        Class fieldClass = field.getType();
        // Each primitive branch uses the matching typed accessor, which reads and writes the raw
        // value without boxing.
        if( fieldClass == short.class ) {
            copyShort(field, destObject, srcObject);
        } else if( fieldClass == int.class ) {
            copyInt(field, destObject, srcObject);
        } else if( fieldClass == long.class ) {
            copyLong(field, destObject, srcObject);
        } else if( fieldClass == float.class ) {
            copyFloat(field, destObject, srcObject);
        } else if( fieldClass == double.class ) {
            copyDouble(field, destObject, srcObject);
        } else if( fieldClass == boolean.class ) {
            copyBoolean(field, destObject, srcObject);
        } else if( fieldClass == char.class ) {
            copyChar(field, destObject, srcObject);
        } else if (fieldClass == String.class) {
            // Assigning the reference is enough here because String is immutable.
            copyString(field, destObject, srcObject);
        } else {
            // Every other type, including arrays and boxed wrappers such as Integer, is delegated
            // to the accessor named by the annotation.
            copyByAction(autoCopyAction, field, destObject, srcObject);
        }
    }

    private void copyFloat(Field field, Object destObject, Object srcObject)
            throws IllegalAccessException {
        float left = field.getFloat(srcObject);
        field.setFloat(destObject, left);
    }

    private void copyInt(Field field, Object destObject, Object srcObject)
            throws IllegalAccessException {
        int left = field.getInt(srcObject);
        field.setInt(destObject, left);
    }

    private void copyLong(Field field, Object destObject, Object srcObject)
            throws IllegalAccessException {
        long left = field.getLong(srcObject);
        field.setLong(destObject, left);
    }

    /**
     * There are three outcomes. A null source sets the destination field to null. With both values
     * non-null, action.set fills the existing destination object. With a non-null source and a
     * null destination, the field receives action.get(srcField).
     */
    private void copyByAction(AutoCopyAction autoCopyAction, Field field, Object destObject, Object srcObject)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {
        FieldAccessor action = getAction(autoCopyAction.value());
        Object destField = field.get(destObject);
        Object srcField = field.get(srcObject);
        Object newField;
        if( srcField != null ) {
            if( destField != null ) {
                // 如果原始值已经是有效值，则直接拷贝内部属性
                action.set(destField, srcField);
                // Returning here skips field.set below, so the destination keeps its own instance.
                return;
            } else {
                // 原始属性不存在，则重新创建，并拷贝
                newField = action.get(srcField);
            }
        } else {
            newField = null;
        }
        field.set(destObject, newField);
    }

    private void copyShort(Field field, Object destObject, Object srcObject)
            throws IllegalAccessException {
        short left = field.getShort(srcObject);
        field.setShort(destObject, left);
    }

    private void copyString(Field field, Object destObject, Object srcObject)
            throws IllegalAccessException {
        String right = (String)field.get(srcObject);
        field.set(destObject, right);
    }

    /**
     * 将源对象中带注解的属性值拷贝到目标对象
     */
    public void copy(@NonNull Object destObject, @NonNull Object srcObject) {
        if( destObject == null ) {
            Log.w(TAG, "copy failed. IllegalArgument destObject: " + destObject);
            return;
        }

        if( srcObject == null ) {
            Log.w(TAG, "copy failed. IllegalArgument srcObject: " + srcObject);
            return;
        }

        Field[] fields;
        // Example: with targetClass B extending A, B's declared fields are copied first, then A's,
        // and the loop ends once getSuperclass yields Object.
        Class clazz = targetClass;
        do {
            fields = clazz.getDeclaredFields();
            if (fields == null) return;

            // An exception stops the remaining fields of the current class only; it is printed and
            // the walk still continues with the superclass.
            try {
                for (Field field : fields) {
                    copyField(field, destObject, srcObject);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // 继续解析父类的属性
            clazz = clazz.getSuperclass(); // 得到父类, 然后赋给自己
        } while (Object.class != clazz);
    }

    /**
     * 获取拷贝规则，如果不存在，则自动创建并缓存
     */
    protected FieldAccessor getAction(Class<?> clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Later calls for the same class return the cached instance without reflection.
        FieldAccessor action = actionsByClass.get(clazz);
        if (action != null) return action;

        // getConstructor finds only a public no-arg constructor; without one NoSuchMethodException
        // is thrown, and copy catches and prints it.
        Constructor<?> constructor =  clazz.getConstructor(); // 限定无参构造
        // The cast throws ClassCastException if the annotated class does not implement
        // FieldAccessor.
        action = (FieldAccessor) constructor.newInstance();
        actionsByClass.put(clazz, action); // 缓存起来
        return action;
    }
}
