package br.com.mibevel.utils.ui.helper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * <b>Pattern</b>
 * <p>Implements a mask over an EditText or TextView</p>
 * <p>Example: (#) ##.##.####</p>
 *
 */
object Mask {

    /**
     * Removes all special characters from field.
     */
    @JvmStatic
    fun unmask(s: String): String {
        // Only these literals are stripped, so a mask may use only them; any other literal would
        // be read back as input and shift the characters.
        return s.replace("[./\\-)( ]".toRegex(), "")
    }

    /**
     * Create and return an instance of TextWatcher
     * @param mask Máscara
     * @param ediTxt EditText
     * @param callback Callback
     * @return Retorno
     */
    @JvmStatic
    @JvmOverloads
    fun create(mask: String, ediTxt: EditText, callback: Callback? = null): TextWatcher {
        return object : TextWatcher {
            /**
             * setText below fires onTextChanged again; this flag stops that call from
             * reformatting.
             */
            internal var isUpdating: Boolean = false

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //Se tiver atualizando campo, aborta
                if (isUpdating) {
                    return
                }

                // pega posição atual do cursor
                var position = ediTxt.selectionStart


                //allocate space for the mask
                var mmk = ""

                //unmasks data passed
                val str = unmask(s.toString())

                // percorre a máscara
                var index = 0
                // Example with mask "(##) ####": typing "12" gives "(12) " because literals after
                // the last digit are added while typing. Deleting stops right after the last
                // digit, giving "(12".
                for (m in mask.toCharArray()) {
                    if (m != '#') {
                        // While typing, a literal inserted at or just before the cursor moves the
                        // cursor past it.
                        if ((mmk.length == position || mmk.length + 1 == position) && count > 0) {
                            position++
                        }

                        mmk += m
                        continue
                    }

                    // se não chegou ao fim dos dígitos, coloca seta o apróximo valor da máscara.
                    if (index < str.length) {
                        index++
                        mmk += str[index - 1]

                        // se chegou ao final de dígitos, para de preencher.
                        if (count < 1 && index == str.length)
                            // On deletion, trailing literals are left out so backspace can remove
                            // them.
                            break
                    } else {
                        break
                    }
                }

                // Keeps the cursor inside the new text.
                if (position > mmk.length) {
                    position = mmk.length
                }

                // atualiza TextView e posição do cursor
                isUpdating = true
                ediTxt.setText(mmk)
                ediTxt.setSelection(position)
                isUpdating = false

                // Fires only while typing, once the masked text fills the whole mask.
                if (count > 0 && mmk.length == mask.length) {
                    callback?.onTextReachMaxSize()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        }
    }

    /**
     * Adds a listener with a dynamic mask to this field.
     */
    @JvmOverloads
    fun insert(editText: EditText?, mask: String, callback: Callback? = null) {
        // A null field is ignored.
        if (editText == null) {
            return
        }

        editText.addTextChangedListener(create(mask, editText, callback))
    }

    /**
     * Same masking as the EditText version, without cursor handling or callback.
     */
    @JvmStatic
    fun create(mask: String, ediTxt: TextView): TextWatcher {
        return object : TextWatcher {
            internal var isUpdating: Boolean = false

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isUpdating) {
                    return
                }

                //allocate space for the mask
                var mmk = ""

                //unmasks data passed
                val str = unmask(s.toString())

                // percorre a máscara
                var index = 0
                for (m in mask.toCharArray()) {
                    if (m != '#') {
                        mmk += m
                        continue
                    }

                    if (index < str.length) {
                        index++
                        mmk += str[index - 1]

                        if (count < 1 && index == str.length)
                            break
                    } else {
                        break
                    }
                }

                // atualiza TextView
                isUpdating = true
                ediTxt.text = mmk
                isUpdating = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        }
    }

    /**
     * Interface Callback
     */
    interface Callback {
        fun onTextReachMaxSize()
    }

}
