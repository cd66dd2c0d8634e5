/*
 * Calls a public no-argument method by name on an OMID object and wraps the outcome in a
 * CallResult; the method is called only if its return type equals the expected one. The constants
 * are method names for that call.
 */
package com.elvovia.ad.internal.omid;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.util.CallResult;

import java.lang.reflect.Method;

// the Open Measurement SDK is reached by reflection, so that no class of it is compiled in
public class OmidReflection {
    public static final String START = "start";
    public static final String FIRST_QUARTILE = "firstQuartile";
    public static final String MIDPOINT = "midpoint";
    public static final String THIRD_QUARTILE = "thirdQuartile";

    public static CallResult invoke(String method, Class<?> returnType, Object target) {
        try {
            // getMethod finds only public methods, inherited ones included, that take no
            // parameters.
            Method m = target.getClass().getMethod(method);
            if (m.getReturnType() != returnType) {
                return new CallResult(false, new AdError(AdErrorCode.OMID_REFLECTION_CALL_FAILED,
                        method + " returns " + m.getReturnType()));
            }
            m.invoke(target);
            return new CallResult(true, null);
        } catch (Exception e) {
            // A missing method, an access error or an exception thrown inside the call, which
            // invoke wraps, each yields a failed result naming the method.
            return new CallResult(false,
                    new AdError(AdErrorCode.OMID_REFLECTION_CALL_FAILED, method, e, null));
        }
    }
}
