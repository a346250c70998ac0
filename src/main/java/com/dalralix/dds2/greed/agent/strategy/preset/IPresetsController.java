package com.dalralix.dds2.greed.agent.strategy.preset;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Makes presets and keeps them in the presets file of a strategy.
 */
public interface IPresetsController<PRESET extends JFRunnablePreset> {

    PRESET createPreset(String presetId, String presetName, List<ParameterLocal> parameters);

    /**
     * The preset of the fields' current values, each field read from the object it maps to.
     */
    PRESET createDefaultPreset(Map<Field, Object> fieldMap);

    /**
     * The default preset followed by those of the file, whose values are read as the types of the
     * default preset's parameters.
     */
    List<PRESET> loadPresets(String presetsFilePath, PRESET defaultPreset, ClassLoader classLoader);

    /**
     * Replaces the whole file with the given presets.
     */
    void savePresets(String presetsFilePath, List<PRESET> presets);

    /**
     * Adds the preset to the file, or replaces the one with its id.
     */
    void savePreset(String presetsFilePath, PRESET preset);

    /**
     * Removes the preset with the same id from the file.
     */
    void deletePreset(String presetsFilePath, PRESET preset);
}
