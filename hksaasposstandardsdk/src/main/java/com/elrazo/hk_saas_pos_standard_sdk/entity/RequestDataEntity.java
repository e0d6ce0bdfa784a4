/*
 * Holds the request fields as private strings with getters and setters, and flattens the non-empty
 * ones into a sorted name-to-value map by reflection. getMapParams reads the declared fields,
 * skips two special names, drops null or empty values and keys each entry by its Java field name.
 * The class is Serializable, so instances can be written with Java serialization.
 */
package com.elrazo.hk_saas_pos_standard_sdk.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class RequestDataEntity implements Serializable {
    private String f2;
    /**
     * 交易类型编码
     */
    private String f3;

    private String f4;

    /**
     * 流水号
     */
    private String f11;

    /**
     * 服务点输入方式
     */
    private String f22;

    /**
     * 卡片序列号
     */
    private String f23;

    /**
     * 服务点条件码
     */
    private String f25;

    /**
     * 服务点PIN获取码
     */
    private String f26;

    /**
     * 磁道信息 Track 2 数据
     */
    private String f35;

    /**
     * 磁道信息 Track 3 数据
     */
    private String f36;

    /**
     * 终端号
     */
    private String f41;

    /**
     * 交易币种
     */
    private String f49;

    /**
     * 加密 PIN 数据
     */
    private String f52;

    private String f54;
    /**
     * 芯片数据
     */
    private String f55;

    private String f61;


    public String getF2() {
        return f2;
    }

    public void setF2(String f2) {
        this.f2 = f2;
    }

    public String getF3() {
        return f3;
    }

    public String getF4() {
        return f4;
    }

    public String getF11() {
        return f11;
    }

    public String getF22() {
        return f22;
    }

    public String getF23() {
        return f23;
    }

    public String getF25() {
        return f25;
    }

    public String getF26() {
        return f26;
    }

    public String getF35() {
        return f35;
    }

    public String getF36() {
        return f36;
    }

    public String getF41() {
        return f41;
    }

    public String getF49() {
        return f49;
    }

    public String getF52() {
        return f52;
    }

    public String getF54() {
        return f54;
    }

    public String getF55() {
        return f55;
    }

    public String getF61() {
        return f61;
    }


    public void setF3(String f3) {
        this.f3 = f3;
    }

    public void setF4(String f4) {
        this.f4 = f4;
    }

    public void setF11(String f11) {
        this.f11 = f11;
    }

    public void setF22(String f22) {
        this.f22 = f22;
    }

    public void setF23(String f23) {
        this.f23 = f23;
    }

    public void setF25(String f25) {
        this.f25 = f25;
    }

    public void setF26(String f26) {
        this.f26 = f26;
    }

    public void setF35(String f35) {
        this.f35 = f35;
    }

    public void setF36(String f36) {
        this.f36 = f36;
    }

    public void setF41(String f41) {
        this.f41 = f41;
    }

    public void setF49(String f49) {
        this.f49 = f49;
    }

    public void setF52(String f52) {
        this.f52 = f52;
    }

    public void setF54(String f54) {
        this.f54 = f54;
    }

    public void setF55(String f55) {
        this.f55 = f55;
    }

    public void setF61(String f61) {
        this.f61 = f61;
    }

    public Map<String, String> getMapParams() {
        // Fields come from the runtime class, so for a subclass instance getDeclaredFields returns
        // only that subclass's own fields, not the ones declared here.
        Class<? extends RequestDataEntity> cls = this.getClass();
        Class<?> supCls = cls.getSuperclass();
        Field[] fields = cls.getDeclaredFields();
        supCls.getDeclaredFields();
        // A class with no declared fields yields an immutable empty map, so callers must not add
        // entries to that result.
        if (fields == null || fields.length == 0) {
            return Collections.emptyMap();
        }
        // TreeMap orders keys by String comparison, so f11 sorts before f2 and f22 before f3; each
        // call builds a fresh mutable map.
        Map<String, String> params = new TreeMap<>();
        try {
            for (Field field : fields) {
                // The fields are private, so access must be enabled before field.get can read
                // them.
                field.setAccessible(true);
                // Only these two names are excluded, by exact match; any other declared field,
                // including one added later, is collected.
                if (!field.getName().equals("serialVersionUID") && !field.getName().equals("$change")) {
                    String value = String.valueOf(field.get(this));
                    // String.valueOf turns a null field into the text null, which this check
                    // drops. For example, f4 set to 000000000100 is kept under the key f4, while
                    // an unset f2 is omitted. A field that actually holds the text null is dropped
                    // too.
                    if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                        params.put(field.getName(), String.valueOf(field.get(this)));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return params;
    }

}
