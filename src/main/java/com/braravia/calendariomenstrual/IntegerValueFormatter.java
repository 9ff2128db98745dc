package com.braravia.calendariomenstrual;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/* Formateador format para poner los días en las barras */
public class IntegerValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;
    // Texto que se añade detrás del número de días
    private String daysString;

    public IntegerValueFormatter(String daysString) {
        mFormat = new DecimalFormat("###,###,###,##0");
        this.daysString = daysString;

    }

    /**
     * No decimals are shown. 28f gives "28 " plus daysString, and 1234f gives "1,234" with the
     * locale's grouping separator.
     */
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + " " + daysString;
    }
}
