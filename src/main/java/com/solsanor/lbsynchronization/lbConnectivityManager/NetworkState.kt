/*
 * Immutable connectivity snapshot compared by value on both fields, so successive readings can be
 * checked for change.
 */
package com.solsanor.lbsynchronization.lbConnectivityManager

class NetworkState(val isConnected: Boolean, val connectionType: Int?) {

    override fun equals(other: Any?): Boolean {
        return this === other || other is NetworkState && this.isConnected == other.isConnected && this.connectionType == other.connectionType
    }

    override fun hashCode(): Int {
        // A disconnected state with a null type hashes to 0. A connected state with type t hashes
        // to 31 plus t's hash.
        return (if (isConnected) 1 else 0) * 31 + (connectionType?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "NetworkState(isConnected=$isConnected, connectionType=$connectionType)"
    }

}
