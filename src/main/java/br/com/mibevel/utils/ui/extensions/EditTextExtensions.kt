/*
 * Checks an EditText's text against one or more conditions and shows the message of the first
 * failing condition as the field's error. formValidation carries the result of earlier checks: the
 * return value is true only when it was true and this check passed. Focus is requested only while
 * it is still true, so the first invalid field in a sequence gets focus. A passing check does not
 * clear an error set earlier.
 */
package br.com.mibevel.utils.ui.extensions

import android.support.annotation.StringRes
import android.widget.EditText

fun EditText.validate(  condition: (CharSequence) -> Boolean,
                        formValidation: Boolean,
                        errorMessage: String
): Boolean {

    val resp = condition(text)

    if (!resp) {
        error = errorMessage
        if (formValidation) requestFocus()
    }

    // A failing check with formValidation true returns false, and a passing check with
    // formValidation false still returns false.
    return (formValidation && resp)
}

fun EditText.validate(  condition: (CharSequence) -> Boolean,
                        formValidation: Boolean,
                        @StringRes errorMessage: Int
): Boolean {

    return validate(condition, formValidation, context.getString(errorMessage))
}

fun EditText.validate(  conditions: Array<(CharSequence) -> Boolean>,
                        formValidation: Boolean,
                        errorMessages: Array<String>
): Boolean {

    if (conditions.size != errorMessages.size){
        throw IllegalArgumentException("Conditions size differs from error messages size.")
    }

    var resp = true

    // Conditions run in order and stop at the first failure, so only that message is shown; empty
    // arrays return formValidation unchanged.
    for (it in conditions.withIndex()){
        resp = it.value.invoke(text)

        if (!resp){
            error = errorMessages[it.index]
            if (formValidation) requestFocus()

            break
        }
    }

    return (formValidation && resp)
}

fun EditText.validate(  conditions: Array<(CharSequence) -> Boolean>,
                        formValidation: Boolean,
                        errorMessages: Array<Int>
): Boolean {

    // Resolves each string resource before delegating, so the two arrays must still be the same
    // length.
    return validate(conditions,
            formValidation,
            errorMessages.map { context.getString(it) }.toTypedArray())
}
