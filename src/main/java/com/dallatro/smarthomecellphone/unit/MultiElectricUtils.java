/*
 * Writes new status values into device models in place and returns nothing, so callers see the
 * change through the objects they passed in. The first method finds the target by port under a
 * root device, and the second applies a control reply by child index. The third picks one of two
 * values by mode and stores it on the device itself or on one of its parts, chosen by type.
 */
package com.dallatro.smarthomecellphone.unit;

import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;

import java.util.ArrayList;
import java.util.List;

public class MultiElectricUtils {

    public static void updateMultiElectric(int electricIndex, List<Electric> electricList, int multiPort , int multiStatus) {
        int electricPort = multiPort - (multiPort -1) /3 * 3 - 1;
        // An electricIndex past the end of the list leaves everything unchanged. A child with a
        // non-empty multi list is searched for a part whose port equals multiPort, and that break
        // leaves only the inner loop, so later children are still checked. A child without parts
        // is matched on its own Z-Wave port, and that break ends the whole search.
        if (electricList.size() > electricIndex) {
            Electric rootElectric = electricList.get(electricIndex);
            for (Electric electric : rootElectric.getSlltcList()) {
                if (electric.getMulitList() != null && electric.getMulitList().size() > 0) {
                    for (MultiElectric multiElectric : electric.getMulitList()) {
                        if (multiElectric.getElePort() == multiPort) {
                            multiElectric.setEleStatus(multiStatus);
                            break;
                        }
                    }
                } else {
                    if (electric.getElectricZwavePort() == multiPort) {
                        electric.setElectricStatus(multiStatus);
                        break;
                    }
                }
            }

        }
    }


    /**
     * After the reply to a control of one part of a multi-way device: status 1 keeps the new
     * state, any other status puts back the state the part had before. childIndex is the part's
     * place in the device's multi list; a device without one takes the state itself.
     */
    public static void updateMultiElectric(int status, Electric electric, int oldStatus, int newStatus, int childIndex) {
        if (electric == null) {
            return;
        }
        int value = status == 1 ? newStatus : oldStatus;
        ArrayList<MultiElectric> multiList = electric.getMulitList();
        // A null list or a childIndex that is negative or past the end also falls back to the
        // device itself.
        if (multiList != null && childIndex >= 0 && childIndex < multiList.size()) {
            multiList.get(childIndex).setEleStatus(value);
        } else {
            electric.setElectricStatus(value);
        }
    }

    /**
     * Mode 1 stores hexValue and any other mode stores commonValue. The listed types and the empty
     * type take the value on the device itself; every other type puts it on the part at
     * electricPort, which needs a non-null multi list, and a port at or past the list size changes
     * nothing.
     */
    public static void setElectricValue(int mode, Electric item, int commonValue, int hexValue, int electricPort) {
        ArrayList<MultiElectric> multiElectricList = item.getMulitList();
        if (mode != 1) {
            if (item.getElectricType().equals("multilamp") || item.getElectricType().equals("multidimmer")|| item.getElectricType().equals("curtain")
                    || item.getElectricType().equals("rollershutter") || item.getElectricType().equals("rollershutterWXC") || item.getElectricType().equals("")) {
                item.setElectricStatus(commonValue);
            } else {
                if (multiElectricList.size() > electricPort) {
                    multiElectricList.get(electricPort).setEleStatus(commonValue);
                }
            }
        } else {
            if (item.getElectricType().equals("multilamp") || item.getElectricType().equals("multidimmer") || item.getElectricType().equals("curtain")
                    ||item.getElectricType().equals("rollershutter") || item.getElectricType().equals("rollershutterWXC") || item.getElectricType().equals("")) {
                item.setElectricStatus(hexValue);
            } else {
                if (multiElectricList.size() > electricPort) {
                    multiElectricList.get(electricPort).setEleStatus(hexValue);
                }
            }
        }
    }
}
