/*
 * Passes a named event and its Bundle to the logging call reached through the held aj instance's
 * f_3 field. Unless the name is "_iap", it first runs the name through three checks on m. A name
 * that fails is not logged; instead an error code and a form of the name built by m.a are reported
 * under the "_ev" key.
 */
package com.google.firebase.a;

import android.os.Bundle;

import com.google.android.gms.common.internal.c_2;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.aj;
import com.google.android.gms.measurement.internal.d_2;
import com.google.android.gms.measurement.internal.m;
import com.google.android.gms.measurement.internal.p;

/**
 * Logs app events through the measurement service.
 */

public final class a_2 {
    private final aj a;

    public a_2(aj measurementService) {
        c_2.a(measurementService);
        this.a = measurementService;
    }

    public final void a(String eventName, Bundle params) {
        AppMeasurement appMeasurement = this.a.f_3;
        p.N();
        if (!"_iap".equals(eventName)) {
            m validator = appMeasurement.a.i();
            // The code stays 2 if the first or third check fails, becomes 13 when the first passes
            // but the second fails, and reaches 0 only when all three pass.
            int errorCode = 2;
            if (validator.a("event", eventName)) {
                if (!validator.a("event", AppMeasurement.a_2.a, eventName)) {
                    errorCode = 13;
                } else if (validator.a("event", p.c(), eventName)) {
                    errorCode = 0;
                }
            }
            // Rejected names are reported with an error code instead of being logged
            if (errorCode != 0) {
                appMeasurement.a.i();
                String reportedName = m.a(eventName, p.c(), true);
                appMeasurement.a.i().a(errorCode, "_ev", reportedName);
                return;
            }
        }
        d_2 logger = appMeasurement.a.h();
        logger.g();
        logger.a("app", eventName, params, logger.a == null || m.f(eventName), true);
    }
}
