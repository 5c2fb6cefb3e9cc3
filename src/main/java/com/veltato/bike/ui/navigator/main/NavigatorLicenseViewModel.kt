package com.veltato.bike.ui.navigator.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veltato.bike.data.model.NavigatorLicense
import com.veltato.bike.data.navigator.NavigatorLicenseRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NavigatorLicenseViewModel @Inject constructor(
    repository: NavigatorLicenseRepository
) : ViewModel() {

    /** [uiStateLicense] stays null until the licence server has answered. */
    data class UiState(val uiStateLicense: NavigatorLicense? = null)

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    init {
        // Asked once per ViewModel, so a recreated view reuses the answer.
        viewModelScope.launch {
            _uiState.value = UiState(repository.getLicense())
        }
    }
}
