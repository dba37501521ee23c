/*
 * Holds one message's data: text fields, optional card, reader, result, access-right, validity and
 * description objects, and optional url, progress, state and workflow. Equality and hashing cover
 * every constructor property, private ones too. toString prints only part of them. Gson maps the
 * JSON names of the workflow values through SerializedName.
 */
package de.valvidex.android.eid.models

import com.google.gson.annotations.SerializedName

class Message(
	val msg: String = "",
	val success: String = "",
	private val name: String = "",
	val card: Card? = null,
	val reader: CardReader? = null,
	val result: OperationResult? = null,
	val chat: AccessRightPayload? = null,
	val validity: CertificateValidity? = null,
	val description: CertificateInfo? = null,
	val url: String? = null,
	val progress: String? = null,
	private val state: String? = null,
	private val workflow: WorkflowType? = null
) {

	/**
	 * Two messages are equal only when all thirteen properties match, so messages that differ only
	 * in private name, state or workflow compare unequal.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true

		if (other !is Message) {
			return false
		}

		if (msg != other.msg) return false
		if (success != other.success) return false
		if (name != other.name) return false
		if (card != other.card) return false
		if (reader != other.reader) return false
		if (result != other.result) return false
		if (chat != other.chat) return false
		if (validity != other.validity) return false
		if (description != other.description) return false
		if (url != other.url) return false
		if (progress != other.progress) return false
		if (state != other.state) return false
		if (workflow != other.workflow) return false

		return true
	}

	/**
	 * Combines the same thirteen properties in the same order as equals, with a null nested value
	 * adding 0, so equal messages always hash alike.
	 */
	override fun hashCode(): Int {
		var result1 = msg.hashCode()
		result1 = 31 * result1 + success.hashCode()
		result1 = 31 * result1 + name.hashCode()
		result1 = 31 * result1 + (card?.hashCode() ?: 0)
		result1 = 31 * result1 + (reader?.hashCode() ?: 0)
		result1 = 31 * result1 + (result?.hashCode() ?: 0)
		result1 = 31 * result1 + (chat?.hashCode() ?: 0)
		result1 = 31 * result1 + (validity?.hashCode() ?: 0)
		result1 = 31 * result1 + (description?.hashCode() ?: 0)
		result1 = 31 * result1 + (url?.hashCode() ?: 0)
		result1 = 31 * result1 + (progress?.hashCode() ?: 0)
		result1 = 31 * result1 + (state?.hashCode() ?: 0)
		result1 = 31 * result1 + (workflow?.hashCode() ?: 0)
		return result1
	}

	/**
	 * Leaves out success, validity, description, progress, state and workflow, so two unequal
	 * messages can print the same text.
	 */
	override fun toString(): String {
		return "Message(msg='$msg', name='$name', card=$card, result=$result, chat=$chat, reader=$reader, url=$url)"
	}

	/**
	 * With Gson, the JSON value "AUTH" maps to AUTHENTICATION.
	 */
	enum class WorkflowType {
		@SerializedName("AUTH")
		AUTHENTICATION,

		@SerializedName("CHANGE_PIN")
		CHANGE_PIN
	}
}
