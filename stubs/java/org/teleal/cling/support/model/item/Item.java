// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
}
