/*
 * Merges a new timed effect into an ordered list of existing effects so that the new effect takes
 * over its whole span. Each existing effect is kept, trimmed, split or dropped according to how it
 * overlaps that span, and the pieces go into a before list or an after list. The result is the
 * before pieces, then the new effect, then the after pieces, each group in input order. The input
 * list is only read.
 */
package com.velritia.collage.video.bean;

import java.util.ArrayList;

public class VideoEffectUtils {
    // Cuts the existing effects around the new effect's time range and places the new one between them.
    public static ArrayList<VideoEffectInfo> insertEffect(ArrayList<VideoEffectInfo> fromEffects, VideoEffectInfo effectInfo) {
        ArrayList<VideoEffectInfo> toEffects = new ArrayList<>();
        // With nothing to merge into, the new effect is returned alone without the span check
        // below, so a null or reversed effect is still added.
        if (fromEffects == null || fromEffects.isEmpty()) {
            toEffects.add(effectInfo);
        } else {
            // An empty or reversed span changes nothing, so a shallow copy of the input is
            // returned.
            if (effectInfo == null || effectInfo.getEffectEnd() <= effectInfo.getEffectStart()) {
                return new ArrayList<>(fromEffects);
            } else {
                ArrayList<VideoEffectInfo> effectInfos = new ArrayList<>();
                ArrayList<VideoEffectInfo> emptyInfos = new ArrayList<>();
                for (VideoEffectInfo tmpInfo : fromEffects
                ) {
                    boolean containStart = tmpInfo.getEffectStart() >= effectInfo.getEffectStart()
                            && tmpInfo.getEffectStart() <= effectInfo.getEffectEnd();
                    boolean containEnd = tmpInfo.getEffectEnd() <= effectInfo.getEffectEnd()
                            && tmpInfo.getEffectEnd() >= effectInfo.getEffectStart();

                    // An effect lying wholly inside the new span has both flags set and is
                    // dropped.
                    if (!containStart || !containEnd) {
                        if (containStart) {
                            // It starts inside the span but ends after it, so the tail from the
                            // new end onward is kept after the new effect.
                            emptyInfos.add(createEffect(
                                    tmpInfo.getEffectId(),
                                    tmpInfo.getEffectName(),
                                    effectInfo.getEffectEnd(),
                                    tmpInfo.getEffectEnd(),
                                    tmpInfo.getEffectColor()));
                        } else if (containEnd) {
                            // It ends inside the span but starts before it, so the head up to the
                            // new start goes before the new effect.
                            effectInfos.add(createEffect(
                                    tmpInfo.getEffectId(),
                                    tmpInfo.getEffectName(),
                                    tmpInfo.getEffectStart(),
                                    effectInfo.getEffectStart(),
                                    tmpInfo.getEffectColor()));
                        } else if (tmpInfo.getEffectStart() < effectInfo.getEffectStart()
                                && tmpInfo.getEffectEnd() > effectInfo.getEffectEnd()) {
                            // For example, an existing 0–5000 effect and a new 2000–3000 effect
                            // produce 0–2000 before the new effect and 3000–5000 after it.
                            effectInfos.add(createEffect(tmpInfo.getEffectId(),
                                    tmpInfo.getEffectName(),
                                    tmpInfo.getEffectStart(),
                                    effectInfo.getEffectStart(),
                                    tmpInfo.getEffectColor()));
                            emptyInfos.add(createEffect(
                                    tmpInfo.getEffectId(),
                                    tmpInfo.getEffectName(),
                                    effectInfo.getEffectEnd(),
                                    tmpInfo.getEffectEnd(),
                                    tmpInfo.getEffectColor()));
                        } else if (tmpInfo.getEffectStart() <= effectInfo.getEffectStart()
                                && tmpInfo.getEffectEnd() <= effectInfo.getEffectStart()) {
                            effectInfos.add(tmpInfo);
                        } else if (tmpInfo.getEffectStart() >= effectInfo.getEffectEnd()) {
                            emptyInfos.add(tmpInfo);
                        }
                    }
                }
                toEffects.addAll(effectInfos);
                toEffects.add(effectInfo);
                toEffects.addAll(emptyInfos);
            }
        }
        return toEffects;
    }

    private static VideoEffectInfo createEffect(int effectId, String effectName, long startTime, long endTime, int effectColor) {
        return new VideoEffectInfo(effectId, effectName, startTime, endTime, effectColor);
    }
}
