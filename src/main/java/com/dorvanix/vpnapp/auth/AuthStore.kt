package com.dorvanix.vpnapp.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate gives one DataStore per process; DataStore rejects two instances on one file.
 */
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore("auth_store")
