/*
 * Keeps the state of one IJFRunnable. File, source, binary and flag queries go to a
 * JFRunnableWrapper, while the bean holds its own name, status, formatted start, end and duration
 * strings, and a list of parameter presets. Presets are loaded, saved and deleted through the
 * IPresetsController the subclass creates, using an XML path next to the source or binary. Beans
 * can be linked as parent and children, and preset-usage checks climb to the root and scan its
 * children. Listeners registered at construction reformat the dates on the Swing event thread when
 * the time zone or language changes.
 */
package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.api.Configurable;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.impl.JFRunnableWrapper;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.IPresetsController;
import com.dalralix.dds2.greed.agent.strategy.preset.JFRunnablePreset;
import com.dalralix.dds2.greed.util.FilePathManager;
import com.dalralix.dds2.greed.util.FileUtils;
import com.dalralix.dds2.greed.util.ITimeZoneListener;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JFRunnableBean<T extends IJFRunnable<?>, PRESET extends JFRunnablePreset> {

	private static final Logger LOGGER = LoggerFactory.getLogger(JFRunnableBean.class);
	
	/**
	 * Placeholder held by the start, end and duration strings until a date is set; resetDates puts
	 * it back.
	 */
	public static final String EMPTY_CELL_PATTERN = "--";
	
	private static final String DEFAULT_TIME_FORMAT_PATTERN = "dd.MM.yyyy HH:mm:ss";
	private static final String JAPANESE_TIME_FORMAT_PATTERN = "yyyy.MM.dd HH:mm:ss";
	/**
	 * One formatter shared by every bean; the listeners change its zone and pattern, so each
	 * bean's strings follow the current settings once it reformats.
	 */
	private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(DEFAULT_TIME_FORMAT_PATTERN);
	private static final SimpleDateFormat UTC_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	private static final int ONE_DAY_MS = 86400000;
	
	static {
		// 	 format duration time in UTC
		UTC_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	

	protected final JFRunnableWrapper<T> runnableWrapper;
	/**
	 * Created once per bean by the subclass; every preset load, save and delete in this class goes
	 * through it.
	 */
	protected final IPresetsController<PRESET> presetsController;
	
	/**
	 * Set by the parent's addChildBean; when non-null, isPresetUsed hands the check to the parent
	 * instead of scanning this bean's own children.
	 */
	private JFRunnableBean<T, PRESET> parentBean;
	private final List<JFRunnableBean<T, PRESET>> childBeans = new ArrayList<JFRunnableBean<T,PRESET>>();
	
	
	private Integer id;
	private String name;
	private String comments;
	private Date startTimeDate;
	private Date endTimeDate;
	private Date durationTimeDate;
	private String startTime = EMPTY_CELL_PATTERN;
	private String endTime = EMPTY_CELL_PATTERN;
	private String durationTime = EMPTY_CELL_PATTERN;
	private StrategyType type;
	private JFRunnableStatus status = JFRunnableStatus.STOPPED;
	private long runningProcessId;
	private String remoteProcessId;
	private String remoteRequestId;
	/**
	 * Replaced by a new unmodifiable list on each change rather than edited in place, so a list
	 * returned earlier by getPresets is not altered afterwards.
	 */
	private List<PRESET> presets = Collections.emptyList();
	/**
	 * setActivePreset and setPresets resolve this by id to the matching entry in presets, so it
	 * does not keep an object from an older list.
	 */
	private PRESET activePreset;

	private Timer timer = null;
	private long lastModifiedDate = 0;
	/**
	 * Long.MIN_VALUE means the status has never been set to STARTING.
	 */
	private long startingTimestamp = Long.MIN_VALUE;
	
	/**
	 * Registered with PlatformTimeZoneManager while the field initializers run, before either
	 * constructor body; on a zone change it updates the shared formatter's zone and then refreshes
	 * this bean's date strings on the Swing event thread.
	 */
	private final ITimeZoneListener timeZoneListener = new ITimeZoneListener() {
		private ITimeZoneListener register() {
			PlatformTimeZoneManager.add(this);
			return this;
		}
		@Override
		public void updateTimeZone(JFTimeZone jfTimeZone) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					PlatformTimeZoneManager.updateTimeZone(DEFAULT_DATE_FORMAT);
					updateTimestamps();
				}
			});
		}
	}.register();
	
	/**
	 * Registered with LocalizationManager as soon as the bean is created; on a language change it
	 * switches the shared formatter to the year-first pattern for Japanese, or the day-first
	 * default otherwise, and then reformats this bean's dates on the Swing event thread.
	 */
	private final ILocalizable localizable = new ILocalizable() {

		private ILocalizable register() {
			LocalizationManager.addLocalizable(this);
			return this;
		}
		
		@Override
		public void localize() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					String format = DEFAULT_TIME_FORMAT_PATTERN;
					LocalizationManager.Language currLanguage = LocalizationManager.getLanguage();
					if (ObjectUtils.isEqual(LocalizationManager.Language.JAPANESE, currLanguage)) {
						format = JAPANESE_TIME_FORMAT_PATTERN;
					}
					DEFAULT_DATE_FORMAT.applyPattern(format);
					updateTimestamps();
				}
			});
		}
	}.register();
	
	protected JFRunnableBean(JFRunnableWrapper<T> runnableWrapper) {
		this.runnableWrapper = runnableWrapper;
		presetsController = createPresetsController();
	}

	/**
	 * Copies comments, type, presets and active preset from another bean onto a new wrapper; id,
	 * name, dates, status and child links start fresh. Presets pass through setPresets, so each
	 * one is copied by copyPreset, and the active preset is then looked up by id in that copied
	 * list.
	 */
	protected JFRunnableBean(JFRunnableBean<T, PRESET> runnableBean, JFRunnableWrapper<T> runnableWrapper) {
		this.runnableWrapper = runnableWrapper;
		presetsController = createPresetsController();
		
		this.comments = runnableBean.comments;
		this.type = runnableBean.type;
		if (!runnableBean.presets.isEmpty()) {
			setPresets(runnableBean.presets);
		}
		if (runnableBean.activePreset != null) {
			setActivePreset(runnableBean.activePreset);
		}
	}
	
	protected abstract IPresetsController<PRESET> createPresetsController();
	
	protected abstract PRESET copyPreset(PRESET preset);
	
	public String getName() {
		// An explicit name wins over the wrapper's, and everything from the last dot on is
		// dropped: "MyStrategy.jfx" becomes "MyStrategy", and "a.b.c" becomes "a.b".
		String name = this.name != null ? this.name : runnableWrapper.getName();
		if (name.indexOf('.') >= 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JFRunnableWrapper<T> getRunnableWrapper() {
		return runnableWrapper;
	}

	public T getJFRunnable() {
		return getJFRunnable(false, false);
	}
	
	public T getJFRunnable(final boolean hasToReload) {
		return getJFRunnable(hasToReload, false);
	}

	/**
	 * Any exception from the wrapper is logged and turned into null, so callers such as
	 * loadPresets must check the result.
	 */
	public T getJFRunnable(final boolean hasToReload, final boolean checkFullAccess) {
		try {
			return runnableWrapper.getJFRunnable(hasToReload, checkFullAccess);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	public JFXPack getPack() {
		return runnableWrapper.getPack();
	}

	public String getStrategyKey() {
		return runnableWrapper.getStrategyKey();
	}

	public String getMD5HexString() {
		return runnableWrapper.getMD5HexString();
	}
	
	public boolean isFullAccessRequested() {
		return runnableWrapper.isFullAccessRequested();
	}

	public boolean isFullAccessGranted() {
		return runnableWrapper.isFullAccessGranted();
	}

	public boolean isNewUnsaved() {
		return runnableWrapper.isNewUnsaved();
	}
	
	public void setNewUnsaved(final boolean isNewUnsaved) {
		runnableWrapper.setNewUnsaved(isNewUnsaved);
	}
	
	public boolean isModified() {
		return runnableWrapper.isModified();
	}

	public void setModified(final boolean isModified) {
		runnableWrapper.setModified(isModified);
	}
	
	public boolean isEditable() {
		return runnableWrapper.isEditable();
	}
	
	public boolean isRunnable() {
		return runnableWrapper.isRunnable();
	}

	public boolean isLaunchable() {
		return isRunnable() || isEditable();
	}
	
	public File getBinaryFile() {
		return runnableWrapper.getBinaryFile();
	}

	public void setBinaryFile(final File file) {
		runnableWrapper.setBinaryFile(file);
	}

	public File getSourceFile() {
		return runnableWrapper.getSourceFile();
	}

	public void setSourceFile(final File sourceFile) {
		runnableWrapper.setSourceFile(sourceFile);
	}

	public byte[] getSourceAsBytes() {
		return runnableWrapper.getSourceAsBytes();
	}
	
	public void setSourceAsBytes(final byte[] sourceAsBytes) {
		runnableWrapper.setSourceAsBytes(sourceAsBytes);
	}
	
	public byte[] getBinaryAsBytes() {
		return runnableWrapper.getBinaryAsBytes();
	}
	
	public void setBinaryAsBytes(final byte[] binaryAsBytes) {
		runnableWrapper.setBinaryAsBytes(binaryAsBytes);
	}
	
	/**
	 * Fills in a missing binary or source file by swapping the extension of the other one. With
	 * /s/Foo.java present and no binary, /s/Foo.jfx is tried and stored, or null is stored if it
	 * does not exist. The second block sees the binary chosen by the first. Returns true whenever
	 * either derivation ran, even if it stored null.
	 */
	public boolean updateFiles() {
		boolean updated = false;
		if (getBinaryFile() == null || !getBinaryFile().exists()) {
			if (getSourceFile() != null) {
				String sourceFileName = getSourceFile().getAbsolutePath();
				String binaryFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf('.')) + ".jfx";
				File binaryFile = new File(binaryFileName);
				if (!binaryFile.exists()) {
					binaryFile = null;
				}
				setBinaryFile(binaryFile);
				updated = true;
			}
		}
		if (getSourceFile() == null || !getSourceFile().exists()) {
			if (getBinaryFile() != null) {
				String binaryFileName = getBinaryFile().getAbsolutePath();
				String sourceFileName = binaryFileName.substring(0, binaryFileName.lastIndexOf('.')) + ".java";
				File sourceFile = new File(sourceFileName);
				if (!sourceFile.exists()) {
					sourceFile = null;
				}
				setSourceFile(sourceFile);
				updated = true;
			}
		}
		return updated;
	}
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setStartTime(Date date) {
		startTimeDate = date;
		startTime = DEFAULT_DATE_FORMAT.format(date);
	}

	public String getStartTime() {
		return startTime;
	}

	public Date getStartTimeAsDate() {
		return startTimeDate;	
	}
	
	public void setEndTime(Date date) {
		endTimeDate = date;
		endTime = DEFAULT_DATE_FORMAT.format(date);
	}

	public String getEndTime() {
		return endTime;
	}

	public Date getEndTimeAsDate() {
		return endTimeDate;
	}

	/**
	 * Re-runs the setters on the stored dates with the current formatter; dates never set keep the
	 * placeholder, and the duration string is left as it is.
	 */
	private void updateTimestamps() {
		if (startTimeDate != null) {
			setStartTime(startTimeDate);
		}
		if (endTimeDate != null) {
			setEndTime(endTimeDate);
		}
	}

	public void setDurationTime(Date date) {
		this.durationTimeDate = date;
		this.durationTime = formatDurationTime(date);
	}

	/**
	 * Whole days come from integer division, and the rest from formatting the same value as
	 * HH:mm:ss in UTC, so no zone offset is added. For example, 90,061,000 ms gives 1 day and
	 * 01:01:01, shown as "1", the singular day label, then "01:01:01". Any count other than 1,
	 * including 0, uses the plural label.
	 */
	private String formatDurationTime(Date durationTime) {

		String result = "";
		
		int days = (int) (durationTime.getTime() / ONE_DAY_MS);
		String daysLabel = "";
		if (days == 1){
			daysLabel = LocalizationManager.getText("strategies.label.day");
		}else{
			daysLabel = LocalizationManager.getText("strategies.label.days");
		}
		result = days + " " + daysLabel + " " + UTC_TIME_FORMAT.format(durationTime);
		return result;
	}

	public String getDurationTime() {
		return durationTime;
	}

	public Date getDurationTimeAsDate() {
		return durationTimeDate;
	}

	public void resetDates() {
		startTimeDate = null;
		startTime = EMPTY_CELL_PATTERN;
		endTimeDate = null;
		endTime = EMPTY_CELL_PATTERN;
		durationTimeDate = null;
		durationTime = EMPTY_CELL_PATTERN;
	}

	public StrategyType getType() {
		return type;
	}

	public void setType(StrategyType type) {
		this.type = type;
	}

	public JFRunnableStatus getStatus() {
		return status;
	}

	/**
	 * Only a change to STARTING stamps startingTimestamp with the current time; other statuses
	 * keep the last stamp.
	 */
	public void setStatus(JFRunnableStatus status) {
		this.status = status;
		if(status == JFRunnableStatus.STARTING){
			startingTimestamp = System.currentTimeMillis();
		}
	}

	public boolean isStartingOrRunning(){
		return JFRunnableStatus.RUNNING.equals(getStatus()) || JFRunnableStatus.STARTING.equals(getStatus());
	}

	public long getStartingTimestamp() {
		return startingTimestamp;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public long getRunningProcessId() {
		return runningProcessId;
	}

	public void setRunningProcessId(long runningProcessId) {
		this.runningProcessId = runningProcessId;
	}

	public String getRemoteProcessId() {
		return remoteProcessId;
	}

	public void setRemoteProcessId(String remoteProcessId) {
		this.remoteProcessId = remoteProcessId;
	}

	public String getRemoteRequestId() {
		return remoteRequestId;
	}

	public void setRemoteRequestId(String remoteRequestId) {
		this.remoteRequestId = remoteRequestId;
	}
	
	public long getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(long lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public PRESET createDefaultPreset() {
		T jfRunnable = runnableWrapper.getTarget();
		if (jfRunnable == null) {
			return null;
		}
		
		Map<Field, Object> fieldMap = getFieldMap(jfRunnable);
		PRESET defaultPreset = presetsController.createDefaultPreset(fieldMap);
		
		return defaultPreset;
	}
	
	/**
	 * Runs only for runnable beans with an instance available. It reads this bean's presets file
	 * through the controller, passing it the default preset and the instance's class loader, then
	 * stores the result through setPresets, which copies and sorts it.
	 */
	public void loadPresets() {
		if (!isRunnable()) {
			return;
		}
		T jfRunnable = getJFRunnable();
		if (jfRunnable == null) {
			return;
		}
		String presetsFilePath = getPresetsFilePath();
		PRESET defaultPreset = createDefaultPreset();
		ClassLoader classLoader = jfRunnable.getClass().getClassLoader();
		List<PRESET> presets = presetsController.loadPresets(presetsFilePath, defaultPreset, classLoader);
		
		setPresets(presets);
	}
	
	public void savePresets() {
		String presetsFilePath = getPresetsFilePath();
		presetsController.savePresets(presetsFilePath, presets);
	}

	public List<PRESET> getPresets() {
		return presets;
	}
	
	/**
	 * Stores copies, not the given objects, with any preset named "Default Preset" first and the
	 * rest by name: [Zeta, Default Preset, Alpha] becomes [Default Preset, Alpha, Zeta]. The
	 * active preset is then re-resolved by id in the new list and becomes null if its id is gone.
	 */
	public void setPresets(List<PRESET> presets) {
		List<PRESET> newPresets = new ArrayList<PRESET>();
		for (PRESET preset : presets) {
			newPresets.add(copyPreset(preset));
		}
		Collections.sort(newPresets,
			(o1, o2)
			->o1.getName().equals("Default Preset") ? -1
					:o2.getName().equals("Default Preset") ? 1
							:o1.getName().compareTo(o2.getName()));
		
		this.presets = Collections.unmodifiableList(newPresets);
		if (activePreset != null) {
			setActivePreset(activePreset);
		}
	}

	/**
	 * Linear scan by id that returns the first match, or null when no preset has that id.
	 */
	public PRESET getPresetBy(String presetId) {
		for (PRESET preset : presets) {
			if (preset.getId().equals(presetId)) {
				return preset;
			}
		}
		return null;
	}

	/**
	 * Creates the preset through the controller and adds copyPreset's result to the list; the
	 * object returned is the controller's, not the list entry.
	 */
	public PRESET addPreset(String presetId, String presetName, List<ParameterLocal> parameters) {
		PRESET preset = presetsController.createPreset(presetId, presetName, parameters);
		addPreset(preset);
		return preset;
	}
	
	/**
	 * Appends at the end without sorting, unlike setPresets, and stores copyPreset's result
	 * instead of the argument.
	 */
	public void addPreset(PRESET preset) {
		List<PRESET> newPresets = new ArrayList<PRESET>(presets);
		newPresets.add(copyPreset(preset));
		presets = Collections.unmodifiableList(newPresets);
	}

	/**
	 * An unmodified preset is only written to the presets file. A modified preset is saved in
	 * place unless it is the default one or another bean under the same root has it active; in
	 * that case its parameters go to a custom preset, which is then written and returned. If the
	 * search yields no custom preset, it logs a warning and returns null.
	 */
	public PRESET savePreset(PRESET preset) {
		
		if (preset.isModified()) {
			if ("DEFAULT_PRESET_ID".equals(preset.getId()) || isPresetUsed(preset)) {
				// save as new preset
				PRESET customPreset = null;
				// Candidate ids run "Custom Preset", "Custom Preset 2" and so on up to "Custom
				// Preset 100". A free id gets a new preset. An existing preset that is not active
				// elsewhere is overwritten with these parameters. One active elsewhere is reused
				// only if its parameters already match; otherwise the next id is tried. The preset
				// being saved is skipped if it is one of the candidates.
				for (int i = 0; i < 100; i++) {
					String presetId = "Custom Preset" + (i > 0 ? (" " + (i+1)) : "");
					customPreset = getPresetBy(presetId);
					if (customPreset == null) {
						customPreset = presetsController.createPreset(presetId, presetId, preset.getParameters());
						addPreset(customPreset);
						break;
					} else if (customPreset != preset) {
						if (isPresetUsed(customPreset)) {
							if (customPreset.getParameters().equals(preset.getParameters())) {
								break;
							}
						} else {
							customPreset.setParameters(preset.getParameters());
							customPreset.saveCurrentState();
							break;
						}
					}
				}
				if (customPreset == null) {
					LOGGER.warn("Failed to create custom preset");
					return null;
				}
				// switch to custom preset
				preset = customPreset;
			} else {
				preset.saveCurrentState();
			}
		}
		
		String presetsFilePath = getPresetsFilePath();
		presetsController.savePreset(presetsFilePath, preset);
		
		return preset;
	}

	/**
	 * Removes the preset from the list and from the file; if it was active, the active preset
	 * falls back to the one with id "DEFAULT_PRESET_ID", or to null if none is listed.
	 */
	public void removePreset(PRESET preset) {
		List<PRESET> newPresets = new ArrayList<PRESET>(presets);
		newPresets.remove(preset);
		presets = Collections.unmodifiableList(newPresets);
		if (activePreset != null && activePreset.getId().equals(preset.getId())) {
			activePreset = getPresetBy("DEFAULT_PRESET_ID");
		}
		
		String presetsFilePath = getPresetsFilePath();
		presetsController.deletePreset(presetsFilePath, preset);
	}

	public PRESET getActivePreset() {
		return activePreset;
	}

	/**
	 * Looks the given preset up by id in the current list, so the stored reference is that list's
	 * entry; an id not in the list leaves no active preset.
	 */
	public void setActivePreset(PRESET activePreset) {
		if (activePreset != null) {
			activePreset = getPresetBy(activePreset.getId());
		}
		this.activePreset = activePreset;
	}

	/**
	 * True only when a preset with id "DEFAULT_PRESET_ID" exists and has at least one parameter.
	 */
	public boolean hasParameters() {
		PRESET preset = getPresetBy("DEFAULT_PRESET_ID");
		if (preset != null) {
			return !preset.getParameters().isEmpty();
		} else {
			return false;
		}
	}

	protected Map<Field, Object> getFieldMap(T jfRunnable) {
		Map<Field, Object> fieldMap = new LinkedHashMap<Field, Object>();
		for (Field field : jfRunnable.getClass().getFields()) {
			Configurable configurable = field.getAnnotation(Configurable.class);
			if (configurable != null) {
				fieldMap.put(field, jfRunnable);
			}
		}
		return fieldMap;
	}

	/**
	 * Puts the class name plus ".xml" next to a .java source, otherwise next to the binary,
	 * otherwise in the default temp folder. For example, source /work/Foo.java gives /work/ plus
	 * FileUtils.getJavaClassName(getName()) plus ".xml". A null directory becomes "", so the path
	 * then starts with the separator.
	 */
	public String getPresetsFilePath() {
		final String name = getName();
		String fileName = FileUtils.getJavaClassName(name);
		final File sourceFile = getSourceFile();
		final File binaryFile = getBinaryFile();
		String dirName = null;
		if (sourceFile != null && sourceFile.getName().endsWith(".java")) {
			dirName = sourceFile.getParent();
		} else if (binaryFile != null) {
			dirName = binaryFile.getParent();
		} else {
			dirName = FilePathManager.getInstance().getDefaultTempFolderPath();
		}
		if (dirName == null) {
			dirName = "";
		}
		String presetsFile = dirName + File.separator + fileName + ".xml";
		return presetsFile;
	}

	/**
	 * Links both ways: the child gets this bean as its parent, so its preset checks reach this
	 * bean's children.
	 */
	public void addChildBean(JFRunnableBean<T, PRESET> childBean) {
		childBean.parentBean = this;
		childBeans.add(childBean);
	}

	public void removeChildBean(JFRunnableBean<T, PRESET> childBean) {
		childBean.parentBean = null;
		childBeans.remove(childBean);
	}

	/**
	 * Each child's Integer id is unboxed for the comparison, so every child scanned needs an id
	 * set.
	 */
	public JFRunnableBean<T, PRESET> getChildBean(int serviceId) {
		for (JFRunnableBean<T, PRESET> childBean : childBeans) {
			if (childBean.getId() == serviceId) {
				return childBean;
			}
		}
		return null;
	}
	
	public boolean isPresetUsed(PRESET preset) {
		return isPresetUsed(preset, this);
	}
	
	/**
	 * Climbs to the root bean, then reports whether any of the root's children other than
	 * excludedBean has an active preset with the same id. The root's own active preset is not
	 * checked, and a bean with no parent and no children always gets false.
	 */
	private boolean isPresetUsed(PRESET preset, JFRunnableBean<T, PRESET> excludedBean) {
		if (parentBean != null) {
			return parentBean.isPresetUsed(preset, excludedBean);
		}
		for (JFRunnableBean<T, PRESET> childBean : childBeans) {
			if (childBean == excludedBean) {
				continue;
			}
			PRESET activePreset = childBean.getActivePreset();
			if (activePreset != null && activePreset.getId().equals(preset.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return this.getName();
	}	
}
