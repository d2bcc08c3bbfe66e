/*
 * Fills the fields declared directly on an object's class, not inherited ones, with random values
 * built from each field's Randomizer settings. String fields get generated text, and int or
 * Integer fields get a generated number cast to int. Each field is handled in its own try, so one
 * failure is printed and the loop moves on.
 */
package com.brisarix.databean;

import com.brisarix.annotation.Randomizer;
import com.brisarix.utility.NumberUtility;
import com.brisarix.utility.StringUtility;

import java.lang.reflect.Field;

public class BaseDataBean {
    public static void fillRandomData(Object obj) {

        Field[] fields = obj.getClass().getDeclaredFields();

        for (Field f : fields) {
            f.setAccessible(true);
            try {
                // A field without Randomizer makes getAnnotation return null, so this line throws
                // NullPointerException; the catch prints it and the field keeps its value.
                int minLength = f.getAnnotation(Randomizer.class).minLength();
                int maxLength = f.getAnnotation(Randomizer.class).maxLength();
                int length = f.getAnnotation(Randomizer.class).length();
                String prefix = f.getAnnotation(Randomizer.class).prefix();
                String suffix = f.getAnnotation(Randomizer.class).suffix();
                if (String.class.equals(f.getType())) {
                    f.set(obj, StringUtility.generateRandomString(minLength, maxLength, length, prefix, suffix));

                } else if (int.class.equals(f.getType()) || Integer.class.equals(f.getType())) {
                    f.set(obj, (int) NumberUtility.generateRandomNumber(minLength, maxLength, length));
                } else if (f.isAnnotationPresent(Randomizer.class)) {
                    f.set(obj, NumberUtility.generateRandomNumber(minLength, maxLength, length));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
