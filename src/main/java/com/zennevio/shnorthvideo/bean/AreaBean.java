/*
 * A province entry parsed from area.json. value is its code and children are its cities, each an
 * AreaNext with its own label and value. LoginActivity matches a city's value to find its
 * province.
 */
package com.zennevio.shnorthvideo.bean;

import java.io.Serializable;
import java.util.List;

public class AreaBean {

    private String label;
    private String value;
    private List<AreaNext> children;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public List<AreaNext> getChildren() {
        return children;
    }

    public static class AreaNext implements Serializable {

        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
