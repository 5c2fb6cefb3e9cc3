// Stands in for the dashboard vendor's SDK class com.dralelix.dquidpmp2.core.PMP2 (not served by
// any registry): turns a PMP2 dashboard's data packets into properties, using the model's signal
// file (a raw resource, one "name,startByte,length,factor,offset" line per property).
package com.dralelix.dquidpmp2.core;

import android.content.Context;

import com.dralelix.sdk.core.DQData;
import com.dralelix.sdk.core.DQProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PMP2 {

    private static class Signal {
        DQProperty property;
        int startByte;
        int length;
        double factor;
        double offset;
    }

    private final List<Signal> signals = new ArrayList<>();
    // Bytes of one record: a payload may carry several records, one sample each
    private int recordSize;

    public PMP2(Context context, int dbcResourceId) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(dbcResourceId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split(",");
                if (fields.length != 5) {
                    continue;
                }
                Signal signal = new Signal();
                signal.property = new DQProperty(fields[0]);
                signal.startByte = Integer.parseInt(fields[1]);
                signal.length = Integer.parseInt(fields[2]);
                signal.factor = Double.parseDouble(fields[3]);
                signal.offset = Double.parseDouble(fields[4]);
                signals.add(signal);
                recordSize = Math.max(recordSize, signal.startByte + signal.length);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable signal file", e);
        }
    }

    /**
     * Each value is unsigned big-endian, scaled by factor and moved by offset. A partial record at
     * the end is ignored.
     */
    public Map<DQProperty, List<DQData>> decode(byte[] payload) {
        Map<DQProperty, List<DQData>> properties = new LinkedHashMap<>();
        for (int record = 0; recordSize > 0 && record + recordSize <= payload.length; record += recordSize) {
            for (Signal signal : signals) {
                long raw = 0;
                for (int i = 0; i < signal.length; i++) {
                    raw = (raw << 8) | (payload[record + signal.startByte + i] & 0xff);
                }
                List<DQData> samples = properties.get(signal.property);
                if (samples == null) {
                    samples = new ArrayList<>();
                    properties.put(signal.property, samples);
                }
                samples.add(new DQData(raw * signal.factor + signal.offset));
            }
        }
        return properties;
    }
}
