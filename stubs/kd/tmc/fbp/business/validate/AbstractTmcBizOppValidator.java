// Stand-in for the treasury base library's validator: the fields to load, the check, and its messages per bill.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {
    private final OperateOption option = new OperateOption();
    private final Map<Object, List<String>> errorMessages = new LinkedHashMap<>();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.computeIfAbsent(dataEntity.getDataEntity().getPkValue(), k -> new ArrayList<>()).add(message);
    }

    public OperateOption getOption() {
        return option;
    }

    public Map<Object, List<String>> getErrorMessages() {
        return errorMessages;
    }
}
