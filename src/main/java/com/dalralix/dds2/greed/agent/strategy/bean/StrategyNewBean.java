/*
 * Wraps a trading strategy (an IStrategy held through a StrategyWrapper) as a runnable bean with a
 * type, a run status, an id and named parameter presets. The static factories build a LOCAL,
 * STOPPED bean with a fresh id, either from a compiled file or around an existing strategy
 * instance. Parameters travel between callers, presets and the strategy object by reflection over
 * the strategy class's public fields marked @Configurable. Values can be read or written
 * positionally, captured into a new active preset, or copied back from the active preset into the
 * fields.
 */
package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.api.Configurable;
import com.dalralix.api.IStrategy;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPresetsController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategyNewBean extends JFRunnableBean<IStrategy, StrategyPreset> {

    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyNewBean.class);

    private boolean strategyExample = false;
    private boolean deletedExample = false;
    private boolean parametersRequestRequired;
    /**
     * Cleared by setType whenever the type becomes REMOTE, but a later setAutoLaunch(true) can set
     * it again.
     */
    private boolean autoLaunch = false;

    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    public void setAutoLaunch(boolean autoLaunch) {
        this.autoLaunch = autoLaunch;
    }

    /**
     * Checks happen in order: a null file gives NullPointerException, then a missing file or a
     * path without the ".jfx" suffix gives IllegalArgumentException, before any bean or id is
     * created.
     */
    public static StrategyNewBean createRunnableBean(File strategyFile) throws IOException, GeneralSecurityException {
        if (strategyFile == null) {
            throw new NullPointerException("The passed file is null!");
        }
        if (!strategyFile.exists()) {
            throw new IllegalArgumentException("The file " + strategyFile + " does not exist!");
        }
        // The suffix test is case-sensitive, so "demo.JFX" is rejected even though it exists.
        if (!strategyFile.getAbsolutePath().endsWith(".jfx")) {
            throw new IllegalArgumentException("The file " + strategyFile + " is not a compiled strategy file!");
        }

        // The wrapper starts empty and the file is attached only after type, status and id are
        // set.
        StrategyNewBean bean = new StrategyNewBean();
        bean.setType(StrategyType.LOCAL);
        bean.setStatus(JFRunnableStatus.STOPPED);
        // Each factory call draws a new id from the shared IdManager, so two beans for the same
        // file get different ids.
        bean.setId(IdManager.getInstance().getNextId());
        bean.setBinaryFile(strategyFile);

        return bean;
    }

    /**
     * Unlike createRunnableBean, no binary file is attached; the bean runs the given instance
     * directly.
     */
    public static StrategyNewBean createFilelessBean(IStrategy strategy) {
        if (strategy == null) {
            throw new NullPointerException("The passed strategy is null!");
        }
        final StrategyNewBean bean = new StrategyNewBean(strategy);
        bean.setType(StrategyType.LOCAL);
        bean.setStatus(JFRunnableStatus.STOPPED);
        bean.setId(IdManager.getInstance().getNextId());
        return bean;
    }


    public StrategyNewBean() {
        super(new StrategyWrapper());
    }

    public StrategyNewBean(File localFile) {
        super(new StrategyWrapper(localFile));
    }

    public StrategyNewBean(IStrategy strategy) {
        super(new StrategyWrapper(strategy));
    }

    public StrategyNewBean(StrategyWrapper strategyWrapper) {
        super(strategyWrapper);
    }

    @Override
    protected StrategyPresetsController createPresetsController() {
        return new StrategyPresetsController();
    }

    @Override
    protected StrategyPreset copyPreset(StrategyPreset preset) {
        return new StrategyPreset(preset);
    }

    /**
     * The cast holds for beans built through the constructors here, all of which pass a
     * StrategyWrapper.
     */
    @Override
    public StrategyWrapper getRunnableWrapper() {
        return (StrategyWrapper) super.getRunnableWrapper();
    }


    /**
     * A null type makes both isRemote and isLocal return false.
     */
    public boolean isRemote() {
        boolean result = StrategyType.REMOTE.equals(getType());
        return result;
    }


    public boolean isLocal() {
        boolean result = StrategyType.LOCAL.equals(getType());
        return result;
    }

    public boolean isStrategyExample() {
        return strategyExample;
    }

    public void setStrategyExample(boolean strategyExample) {
        this.strategyExample = strategyExample;
    }

    public boolean isDeletedExample() {
        return deletedExample;
    }

    public void setDeletedExample(boolean deletedExample) {
        this.deletedExample = deletedExample;
    }

    public boolean isParametersRequestRequired() {
        return parametersRequestRequired;
    }

    public void setParametersRequestRequired(boolean parametersRequestRequired) {
        this.parametersRequestRequired = parametersRequestRequired;
    }

    public void setConfigurables(final Object[] params) throws Exception {
        final IStrategy strategy = getJFRunnable();
        if (strategy == null) {
            return;
        }

        int i = 0;
        // getFields returns only public fields, including inherited ones; non-public @Configurable
        // fields are never touched.
        for (Field field : strategy.getClass().getFields()) {
            if (field.isAnnotationPresent(Configurable.class)) {
                try {
                    field.set(strategy, params[i++]);
                } catch (Exception e) {
                    throw new Exception(String.format(
                            "Unable to set the parameters - error encountered while setting the parameter Nr %s - %s value %s - %s",
                            i, field.getName(), params[i], e));
                }
            }
        }
    }

    public Object[] getConfigurables() throws Exception {
        final IStrategy strategy = getJFRunnable();
        if (strategy == null) {
            return new Object[0];
        }

        final List<Object> params = new ArrayList<Object>();

        for (Field field : strategy.getClass().getFields()) {
            if (field.isAnnotationPresent(Configurable.class)) {
                try {
                    params.add(field.get(strategy));
                } catch (Exception e) {
                    throw new Exception(String.format(
                            "Unable to get the parameters - error encountered while getting the parameter %s value - %s",
                            field.getName(), e));
                }
            }
        }

        return params.toArray();
    }

    /**
     * Walks the fields like setConfigurables, but instead of writing the fields it records each
     * value as a ParameterLocal and stores them as a new preset that becomes active.
     */
    public void setConfigurablesAsActivePreset(final Object[] params) throws Exception {
        IStrategy strategy = getJFRunnable();
        if (strategy == null) {
            return;
        }

        int i = 0;
        Field[] fields = strategy.getClass().getFields();
        List<ParameterLocal> strategyParameters = new ArrayList<ParameterLocal>();
        for (Field field : fields) {
            Configurable configurable = field.getAnnotation(Configurable.class);
            if (configurable != null) {
                try {
                    // A null result from ParameterLocal.valueOf drops that field from the preset,
                    // but its array slot is still consumed so later fields keep their positions.
                    ParameterLocal strategyParameter = ParameterLocal.valueOf(field, strategy, params[i++]);
                    if (strategyParameter != null) {
                        strategyParameters.add(strategyParameter);
                    }
                } catch (Exception ex) {
                    throw new Exception(String.format(
                            "Unable to set the parameters - error encountered while setting the parameter Nr %s - %s value %s - %s",
                            i, field.getName(), params[i], ex));
                }
            }
        }

        // Each call makes a new preset with a random UUID id and the same fixed name, so repeated
        // calls add presets rather than replacing one.
        StrategyPreset preset = new StrategyPreset(UUID.randomUUID().toString(), "Preset_from_api_*", strategyParameters);
        addPreset(preset);
        setActivePreset(preset);
    }

    /**
     * Copies values from the active preset into the strategy's fields, matching each preset
     * parameter to the field whose name equals the parameter id.
     */
    public void updateFieldsFromActivePreset() {
        IStrategy strategy = getJFRunnable();
        if (strategy == null) {
            return;
        }
        List<ParameterLocal> newParams = getActivePreset().getParameters();
        Field[] fields = strategy.getClass().getFields();

        for (ParameterLocal newParam : newParams) {
            try {
                Field field = null;
                // The scan does not stop at the first hit, so if several public fields share a
                // name (a hidden superclass field, for example), the last one getFields returns is
                // used.
                for (Field f : fields) {
                    if (f.getName().equals(newParam.getId())) {
                        field = f;
                    }
                }
                // Preset parameters without a matching public field are skipped silently.
                if (field == null) {
                    continue;
                }

                Configurable configurable = field.getAnnotation(Configurable.class);
                // Read-only and non-@Configurable fields keep their current values.
                if (configurable != null && !configurable.readOnly()) {
                    // File fields are rebuilt from the stored value's string form; a stored
                    // "C:/data/in.csv" becomes new File("C:/data/in.csv").
                    if (field.getType().equals(File.class)) {
                        Object newValue = new File(String.valueOf(newParam.getValue()));
                        field.set(strategy, newValue);
                    } else {
                        Object newValue = newParam.getValue();
                        field.set(strategy, newValue);
                    }
                }
            } catch (Exception ex) {
                // A failure on one parameter is logged and the loop goes on to the next, so one
                // bad value does not block the rest.
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }


    @Override
    public StrategyNewBean getChildBean(int serviceId) {
        return (StrategyNewBean) super.getChildBean(serviceId);
    }



    /**
     * The type is stored first so that getType reflects the new value when the REMOTE check runs.
     */
    @Override
    public void setType(StrategyType type) {
        super.setType(type);
        if (getType() == StrategyType.REMOTE){
            autoLaunch = false;
        }
    }
}
