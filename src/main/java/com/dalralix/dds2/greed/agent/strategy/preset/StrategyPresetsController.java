/*
 * Reads and rewrites the whole presets file for each operation: read parses every preset, and
 * savePreset and deletePreset change that list in memory before write replaces the file with it.
 * Values are stored as String.valueOf text, and parse turns them back into typed values, using the
 * types of the default preset's parameters. A read failure returns null, which makes the updating
 * methods leave the file untouched and makes loadPresets fall back to the default preset alone.
 */
package com.dalralix.dds2.greed.agent.strategy.preset;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps a strategy's presets in an XML file: {@code <presets><preset id name><parameter id
 * value/></preset></presets>}. The default preset comes from the fields and is never written.
 */
public class StrategyPresetsController implements IPresetsController<StrategyPreset> {
    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyPresetsController.class);

    public static final String DEFAULT_PRESET_ID = "DEFAULT_PRESET_ID";
    public static final String DEFAULT_PRESET_NAME = "Default Preset";

    @Override
    public StrategyPreset createPreset(String presetId, String presetName, List<ParameterLocal> parameters) {
        return new StrategyPreset(presetId, presetName, parameters);
    }

    @Override
    public StrategyPreset createDefaultPreset(Map<Field, Object> fieldMap) {
        List<ParameterLocal> parameters = new ArrayList<>();
        for (Map.Entry<Field, Object> entry : fieldMap.entrySet()) {
            try {
                // Each field is read from the object its map entry gives; a field that cannot be
                // accessed is logged and left out, so the default preset can have fewer parameters
                // than the map has entries.
                parameters.add(new ParameterLocal(entry.getKey().getName(), entry.getKey().getType(), entry.getKey().get(entry.getValue())));
            } catch (IllegalAccessException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return createPreset(DEFAULT_PRESET_ID, DEFAULT_PRESET_NAME, parameters);
    }

    @Override
    public List<StrategyPreset> loadPresets(String presetsFilePath, StrategyPreset defaultPreset, ClassLoader classLoader) {
        List<StrategyPreset> presets = new ArrayList<>();
        // The default preset, when given, always comes first, and a file entry with its id is
        // skipped, so it cannot appear twice.
        if (defaultPreset != null) {
            presets.add(defaultPreset);
        }
        List<StrategyPreset> stored = read(presetsFilePath, defaultPreset);
        if (stored == null) {
            return presets;
        }
        for (StrategyPreset preset : stored) {
            if (!DEFAULT_PRESET_ID.equals(preset.getId())) {
                presets.add(preset);
            }
        }
        return presets;
    }

    @Override
    public void savePresets(String presetsFilePath, List<StrategyPreset> presets) {
        write(presetsFilePath, presets);
    }

    @Override
    public void savePreset(String presetsFilePath, StrategyPreset preset) {
        if (DEFAULT_PRESET_ID.equals(preset.getId())) {
            return;
        }
        // Read without a default preset, so the values stay text; they are written back as the
        // same text, so the other presets keep their stored values.
        List<StrategyPreset> presets = read(presetsFilePath, null);
        if (presets == null) {
            // On a read failure nothing is written, so an unreadable file is not replaced by this
            // single preset.
            return;
        }
        // A stored preset with the same id is replaced, and the saved one moves to the end of the
        // file; with no file yet, it becomes the only entry.
        presets.removeIf(p -> p.getId().equals(preset.getId()));
        presets.add(preset);
        write(presetsFilePath, presets);
    }

    @Override
    public void deletePreset(String presetsFilePath, StrategyPreset preset) {
        List<StrategyPreset> presets = read(presetsFilePath, null);
        // The file is rewritten only when a preset with that id was found.
        if (presets != null && presets.removeIf(p -> p.getId().equals(preset.getId()))) {
            write(presetsFilePath, presets);
        }
    }

    /**
     * A parameter is read as the type of the same parameter of the default preset; without one it
     * stays a string.
     */
    private List<StrategyPreset> read(String presetsFilePath, StrategyPreset defaultPreset) {
        List<StrategyPreset> presets = new ArrayList<>();
        File file = new File(presetsFilePath);
        // A missing file gives an empty list, not a failure.
        if (!file.exists()) {
            return presets;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList presetNodes = document.getElementsByTagName("preset");
            for (int i = 0; i < presetNodes.getLength(); i++) {
                Element presetElement = (Element) presetNodes.item(i);
                List<ParameterLocal> parameters = new ArrayList<>();
                NodeList parameterNodes = presetElement.getElementsByTagName("parameter");
                for (int j = 0; j < parameterNodes.getLength(); j++) {
                    Element parameterElement = (Element) parameterNodes.item(j);
                    String id = parameterElement.getAttribute("id");
                    Class<?> type = String.class;
                    if (defaultPreset != null) {
                        for (ParameterLocal defaultParameter : defaultPreset.getParameters()) {
                            // The loop has no break, so when the default preset repeats an id, the
                            // last match sets the type.
                            if (defaultParameter.getId().equals(id)) {
                                type = defaultParameter.getType();
                            }
                        }
                    }
                    // A missing value attribute stands for null, the form write uses for a null
                    // value.
                    String text = parameterElement.hasAttribute("value") ? parameterElement.getAttribute("value") : null;
                    parameters.add(new ParameterLocal(id, type, parse(type, text)));
                }
                presets.add(createPreset(presetElement.getAttribute("id"), presetElement.getAttribute("name"), parameters));
            }
        } catch (Exception e) {
            LOGGER.error("Presets file " + presetsFilePath + " could not be read: " + e.getMessage(), e);
            return null;
        }
        return presets;
    }

    private void write(String presetsFilePath, List<StrategyPreset> presets) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("presets");
            document.appendChild(root);
            for (StrategyPreset preset : presets) {
                // The default preset is never written, whichever list the caller passes.
                if (DEFAULT_PRESET_ID.equals(preset.getId())) {
                    continue;
                }
                Element presetElement = document.createElement("preset");
                presetElement.setAttribute("id", preset.getId());
                presetElement.setAttribute("name", preset.getName());
                for (ParameterLocal parameter : preset.getParameters()) {
                    Element parameterElement = document.createElement("parameter");
                    parameterElement.setAttribute("id", parameter.getId());
                    if (parameter.getValue() != null) {
                        parameterElement.setAttribute("value", String.valueOf(parameter.getValue()));
                    }
                    presetElement.appendChild(parameterElement);
                }
                root.appendChild(presetElement);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The file is overwritten in full; a failure is only logged, so callers are not told
            // of it.
            transformer.transform(new DOMSource(document), new StreamResult(new File(presetsFilePath)));
        } catch (Exception e) {
            LOGGER.error("Presets file " + presetsFilePath + " could not be written: " + e.getMessage(), e);
        }
    }

    /**
     * Strings, files and chars as they are; other types through their static valueOf, fromString
     * or valueOfToString taking a string (numbers, booleans, enums, instruments, periods).
     */
    private static Object parse(Class<?> type, String text) throws Exception {
        if (text == null || type == String.class) {
            return text;
        }
        if (type == File.class) {
            // File and char are handled before the lookup because neither type has a static
            // valueOf that takes a string.
            return new File(text);
        }
        if (type == char.class || type == Character.class) {
            return text.charAt(0);
        }
        if (type.isPrimitive()) {
            // Boxes primitives the same way ParameterLocal.box does, so int looks up
            // Integer.valueOf(String).
            type = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
        }
        for (String name : new String[] {"valueOf", "fromString", "valueOfToString"}) {
            try {
                Method method = type.getMethod(name, String.class);
                // A non-static method of that name is passed over, and the first static one found
                // wins, e.g. "5" for an int gives Integer.valueOf("5") = 5; for an enum, the
                // static valueOf(String) the compiler adds is found.
                if (Modifier.isStatic(method.getModifiers())) {
                    return method.invoke(null, text);
                }
            } catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        // With no matching method, the text itself is kept, whatever the declared type.
        return text;
    }
}
