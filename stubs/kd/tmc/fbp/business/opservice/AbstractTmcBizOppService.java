// Stand-in for the treasury base library's operation service: the fields to load and the call on them.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {
    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;
}
