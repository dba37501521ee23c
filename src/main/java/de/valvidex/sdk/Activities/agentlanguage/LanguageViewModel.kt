/*
 * Holds the chosen agent language as observable code and name, plus a list of mapper entries. Each
 * is exposed read-only as LiveData over a private mutable holder.
 */
package de.valvidex.sdk.Activities.agentlanguage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.valvidex.sdk.util.AppLogger

class LanguageViewModel : ViewModel() {

    data class Language(val code: String, val name: String)

    private val _lcode = MutableLiveData<String>()
    val lcode: LiveData<String>
        get() = _lcode

    private val _lname = MutableLiveData<String>()
    val lname: LiveData<String>
        get() = _lname

    private val _langList = MutableLiveData<List<*>>()
    val langList: LiveData<List<*>>
        get() = _langList

    /**
     * Stores the code lower-cased, so "DE" becomes "de", then stores the name and returns true. It
     * returns false only after logging a warning for an IllegalArgumentException. Setting value
     * directly requires the main thread.
     */
    fun selectLanguage(language: Language): Boolean {
        try {
            val locCode = language.code.lowercase()
            _lcode.value = locCode
            _lname.value = language.name
            return true
        } catch (e: IllegalArgumentException) {
            AppLogger.warn("Agent Language", "${language.name} is not a supported language!")
            return false
        }
    }

    /**
     * Replaces the whole list, and active observers receive the new one.
     */
    fun updateMapperList(mapperList: List<*>) {
        _langList.value = mapperList
    }
}
