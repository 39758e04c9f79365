/*
 * Holds one configuration record in plain private fields: an integer id, a name, a string value,
 * integer type and level codes, and a free-text remark. A new instance has zero ints and null
 * strings, and the setters store whatever they are given with no validation or defaulting.
 */
package com.dallatro.smarthomecellphone.model;

public class Config {
    private int configId;
    private String configName;
    private String configValue;
    private int configType;
    private int configLevel;
    private String configRemark;
    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public void setConfigLevel(int configLevel) {
        this.configLevel = configLevel;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
    public int getConfigId() {
        return configId;
    }
    public void setConfigId(int configId) {
        this.configId = configId;
    }
    public String getConfigName() {
        return configName;
    }
    public void setConfigName(String configName) {
        this.configName = configName;
    }
    public String getConfigRemark() {
        return configRemark;
    }
    public void setConfigRemark(String configRemark) {
        this.configRemark = configRemark;
    }
}
