/*
 * Holds a list of CityName entries under result, with a getter, a setter and a toString that
 * prints the list.
 */
package com.privorix.tll.utils.City;

import java.util.List;

public class CicyList {
    private List<CityName> result;

    public List<CityName> getResult() {
        return result;
    }

    public void setResult(List<CityName> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CicyList{" +
                "result=" + result +
                '}';
    }
}
