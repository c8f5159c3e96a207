/*
 * Keeps one preset filter type and seven adjustment levels, each an int where 500 adds no filter,
 * and turns them into a GPU filter group. The setters only store values and return this for
 * chaining, so buildFilterGroup must run afterwards to refresh the group; copy and
 * restoreFromMemento both do this. Each level other than 500 is mapped linearly onto its filter's
 * range by scaleProgress. The group is null when nothing would be added.
 */
package mobi.alriro.ffplayerlib.parts;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoPartFiltersMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

/**
 * 滤镜处理，分为2类：
 * 1、滤镜类型{@link GPUFilterType}
 * 2、基本参数调节，如亮度、对比度等
 */
public class VideoPartFilters implements ObjectOriginator {

    private GPUFilterType filterType = GPUFilterType.NOFILTER;

    /**
     * scaleProgress maps a level of 0 to the range minimum and 1000 to its maximum; 500 adds no
     * filter.
     */
    private int sharpenProgress = 500;
    private int brightnessProgress = 500;
    private int contrastProgress = 500;
    private int balanceProgress = 500;
    private int exposureProgress = 500;
    private int saturationProgress = 500;
    private int vignetteProgress = 500;

    /**
     * Built by buildFilterGroup and null when no filter applies, so callers of getFilterGroup must
     * handle null.
     */
    private GPUImageFilterGroup filterGroup;

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof VideoPartFiltersMemento) {
            VideoPartFiltersMemento videoPartFiltersMemento = (VideoPartFiltersMemento) memento;
            // The chained setters store every level before buildFilterGroup runs, so the group
            // matches the whole memento.
            setFilterType(videoPartFiltersMemento.getFilterType())
                    .setBrightnessProgress(videoPartFiltersMemento.getBrightnessProgress())
                    .setSharpenProgress(videoPartFiltersMemento.getSharpenProgress())
                    .setContrastProgress(videoPartFiltersMemento.getContrastProgress())
                    .setBalanceProgress(videoPartFiltersMemento.getBalanceProgress())
                    .setExposureProgress(videoPartFiltersMemento.getExposureProgress())
                    .setSaturationProgress(videoPartFiltersMemento.getSaturationProgress())
                    .setVignetteProgress(videoPartFiltersMemento.getVignetteProgress())
                    .buildFilterGroup();
        }
    }

    @Override
    public ObjectMemento createMemento() {
        return toMemento();
    }

    @Override
    public long getOriginatorMark() {
        // Filter sets report a fixed mark of 0.
        return 0;
    }

    public VideoPartFilters copy() {
        VideoPartFilters filters = new VideoPartFilters();
        filters.setBrightnessProgress(this.brightnessProgress);
        filters.setVignetteProgress(this.vignetteProgress);
        filters.setExposureProgress(this.exposureProgress);
        filters.setSaturationProgress(this.saturationProgress);
        filters.setBalanceProgress(this.balanceProgress);
        filters.setContrastProgress(this.contrastProgress);
        filters.setSharpenProgress(this.sharpenProgress);
        filters.setFilterType(this.filterType);
        // The copy builds its own group instead of sharing this instance's filter objects.
        filters.buildFilterGroup();
        return filters;
    }


    //根据当前参数构建滤镜组，没有任何滤镜时为null
    public void buildFilterGroup() {
        // Filters are added in a fixed order: the preset type, then brightness, contrast,
        // saturation, exposure, white balance, sharpen and vignette.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (filterType != GPUFilterType.NOFILTER) {
            group.addFilter(GPUFilterFactory.createFilterForType(PlayerSettings.context, filterType));
        }
        if (brightnessProgress != 500) {
            // Brightness 750 maps to -0.2 + 0.4 * 0.75 = 0.1.
            GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter(scaleProgress(brightnessProgress, -0.2f, 0.2f));
            group.addFilter(filter);
        }
        if (contrastProgress != 500) {
            GPUImageContrastFilter filter = new GPUImageContrastFilter(scaleProgress(contrastProgress, 0.5f, 1.5f));
            group.addFilter(filter);
        }
        if (saturationProgress != 500) {
            GPUImageSaturationFilter filter = new GPUImageSaturationFilter(scaleProgress(saturationProgress, 0f, 2f));
            group.addFilter(filter);
        }
        if (exposureProgress != 500) {
            GPUImageExposureFilter filter = new GPUImageExposureFilter(scaleProgress(exposureProgress, -1f, 1f));
            group.addFilter(filter);
        }
        if (balanceProgress != 500) {
            // White balance 250 gives 4000 + 4000 * 0.25 = 5000.
            GPUImageWhiteBalanceFilter filter = new GPUImageWhiteBalanceFilter(scaleProgress(balanceProgress, 4000, 8000));
            group.addFilter(filter);
        }
        if (sharpenProgress != 500) {
            GPUImageSharpenFilter filter = new GPUImageSharpenFilter(scaleProgress(sharpenProgress, -4f, 4f));
            group.addFilter(filter);
        }
        if (vignetteProgress != 500) {
            // Above 500 the dark vignette gets 1000 minus the level, so 800 gives 0.2 and a higher
            // level gives a smaller value. Below 500 the white vignette maps 200 to 0.3 + 0.45 *
            // 0.2 = 0.39.
            if (vignetteProgress > 500) {
                GPUImageVignetteFilter filter = new GPUImageVignetteFilter(scaleProgress(1000 - vignetteProgress, 0, 1));
                group.addFilter(filter);
            } else {
                GPUImageVignetteWhiteFilter filter = new GPUImageVignetteWhiteFilter(scaleProgress(vignetteProgress, 0.3f, 0.75f));
                group.addFilter(filter);
            }
        }
        // An empty group is dropped so that getFilterGroup returns null instead.
        if(group.getFilters().size()>0) {
            filterGroup = group;
        }else{
            filterGroup = null;
        }
    }

    
    public GPUImageFilterGroup getFilterGroup() {
        return filterGroup;
    }

    public VideoPartFilters setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
        return this;
    }

    public VideoPartFilters setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
        return this;
    }

    public VideoPartFilters setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
        return this;
    }

    public VideoPartFilters setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
        return this;
    }

    public VideoPartFilters setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
        return this;
    }

    public VideoPartFilters setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
        return this;
    }

    public VideoPartFilters setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
        return this;
    }

    public VideoPartFilters setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
        return this;
    }

    
    public GPUFilterType getFilterType() {
        return filterType;
    }

    protected float scaleProgress(int pro, float min, float max) {
        float i = max - min;
        // Linear and unclamped: the level is taken as a fraction of 1000 of the span, so a level
        // above 1000 or below 0 gives a value outside min..max.
        float p = i * pro / 1000f;
        return p + min;
    }

    /**
     * Saves the preset and all seven levels but not the built group, which restoreFromMemento
     * rebuilds.
     */
    public VideoPartFiltersMemento toMemento() {
        VideoPartFiltersMemento videoPartFiltersMemento = new VideoPartFiltersMemento();
        videoPartFiltersMemento.setFilterType(filterType);
        videoPartFiltersMemento.setSharpenProgress(sharpenProgress);
        videoPartFiltersMemento.setBrightnessProgress(brightnessProgress);
        videoPartFiltersMemento.setContrastProgress(contrastProgress);
        videoPartFiltersMemento.setBalanceProgress(balanceProgress);
        videoPartFiltersMemento.setExposureProgress(exposureProgress);
        videoPartFiltersMemento.setSaturationProgress(saturationProgress);
        videoPartFiltersMemento.setVignetteProgress(vignetteProgress);
        return videoPartFiltersMemento;
    }
}
