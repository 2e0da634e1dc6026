/*
 * Gives every command-result callback an empty body, so a subclass overrides only the results it
 * needs and the rest are ignored. Each callback takes one JSONObject and returns nothing. The
 * class is abstract and adds these callbacks on top of AVStreamCallBack.
 */
package com.xm.sdk.interfaces.av;

import org.json.JSONObject;

public abstract class StreamListener extends AVStreamCallBack {

    /**
     * Like every callback below, the body is empty, so a listener that does not override it drops
     * this result without notice.
     */
    public void onSearchRecordDateListProcResult(JSONObject paramJSONObject) {
    }

    public void onSearchRecordFileListProcResult(JSONObject paramJSONObject) {
    }

    public void onPlayDeviceRecordVideoProcResult(JSONObject paramJSONObject) {
    }

    public void onPlayRecViewCtrlProcResult(JSONObject paramJSONObject) {
    }

    public void onGetDeviceInformationProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraInfoProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraBatteryProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraLockStatusProcResult(JSONObject paramJSONObject) {
    }

    public void onLockCameraProcResult(JSONObject paramJSONObject) {
    }

    public void onGetRecordFileCfgLenProcResult(JSONObject paramJSONObject) {
    }

    public void onSetRecFileLengthByTimeProcResult(JSONObject paramJSONObject) {
    }

    public void onDeleteRecFileOfStorageProcResult(JSONObject paramJSONObject) {
    }

    public void onGetMotionDetectParamProcResult(JSONObject paramJSONObject) {
    }

    public void onSetMotionDetectParamProcResult(JSONObject paramJSONObject) {
    }

    public void onGetMotionDetectStatusProcResult(JSONObject paramJSONObject) {
    }

    public void onGetArmingInfoProcResult(JSONObject paramJSONObject) {
    }

    public void onSetArmingInfoProcResult(JSONObject paramJSONObject) {
    }

    public void onGetArmStatusProcResult(JSONObject paramJSONObject) {
    }

    public void onGetMirrorModeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetMirrorModeProcResult(JSONObject paramJSONObject) {
    }

    public void onGetIRModeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetIRModeProcResult(JSONObject paramJSONObject) {
    }

    public void onGetPIRSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onSetPIRSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onGetPIRSensitivityProcResult(JSONObject paramJSONObject) {
    }

    public void onSetPIRSensitivityProcResult(JSONObject paramJSONObject) {
    }

    public void onSetResolutionProcResult(JSONObject paramJSONObject) {
    }

    public void onSetBitRateProcResult(JSONObject paramJSONObject) {
    }

    public void onChangeDevicePasswordProcResult(JSONObject paramJSONObject) {
    }

    public void onConfigWIFIProcResult(JSONObject paramJSONObject) {
    }

    public void onGetSDCardInformationProcResult(JSONObject paramJSONObject) {
    }

    public void onFormatSDCardProcResult(JSONObject paramJSONObject) {
    }

    public void onSyncDevicetimeProcResult(JSONObject paramJSONObject) {
    }

    public void onRebootDeviceProcResult(JSONObject paramJSONObject) {
    }

    public void onFactoryDeviceProcResult(JSONObject paramJSONObject) {
    }

    public void onManualSnapshotProcResult(JSONObject paramJSONObject) {
    }

    public void onManualRecordVideoProcResult(JSONObject paramJSONObject) {
    }

    public void onStartFetchRecThumbProcResult(JSONObject paramJSONObject) {
    }

    public void onStopFetchRecThumbProcResult(JSONObject paramJSONObject) {
    }

    public void onClearCameraMatchInfoProcResult(JSONObject paramJSONObject) {
    }

    public void onSetToneLanguageProcResult(JSONObject paramJSONObject) {
    }

    public void onGetUpdateStatusProcResult(JSONObject paramJSONObject) {
    }

    public void onNotifyGateWayNewVersionProcResult(JSONObject paramJSONObject) {
    }

    /**
     * These two names follow a different pattern from the ...ProcResult callbacks, but the
     * signature is the same, so overriding works the same way.
     */
    public void onxMP2P_CMD_SET_PLANRECORDINFO(JSONObject paramJSONObject) {
    }

    public void onxMP2P_CMD_GET_PLANRECORDINFO(JSONObject paramJSONObject) {
    }

    public void onSetCameraVideoMode(JSONObject paramJSONObject) {
    }

    public void onGetCameraVideoMode(JSONObject paramJSONObject) {
    }

    public void onSetVideoQualityProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraClarityProcResult(JSONObject paramJSONObject) {
    }

    public void onxMP2P_CMD_SET_VIDEOAREAPTZ(JSONObject paramJSONObject) {
    }

    public void onxMP2P_CMD_GET_VIDEOAREAPTZ(JSONObject paramJSONObject) {
    }

    public void onGetLightSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onSetLightSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onGetAlarmTimeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetAlarmTimeProcResult(JSONObject paramJSONObject) {
    }

    public void onGetAudioRecCalFlagProcResult(JSONObject paramJSONObject) {
    }

    public void onSetAudioRecCalFlagProcResult(JSONObject paramJSONObject) {
    }

    public void onGetSDCardRecycleFlagProcResult(JSONObject paramJSONObject) {
    }

    public void onSetSDCardRecycleFlagProcResult(JSONObject paramJSONObject) {
    }

    public void onGetMotionDetectionLevelProcResult(JSONObject paramJSONObject) {
    }

    public void onSetMotionDetectionLevelProcResult(JSONObject paramJSONObject) {
    }

    public void onGetRecFileTimeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetRecFileTimeProcResult(JSONObject paramJSONObject) {
    }

    public void onGetVideoSCATTRProcResult(JSONObject paramJSONObject) {
    }

    public void onSetVideoSCATTRProcResult(JSONObject paramJSONObject) {
    }

    public void onGetRecModeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetRecModeProcResult(JSONObject paramJSONObject) {
    }

    public void onGetPlanAlarmSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onSetPlanAlarmSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onGetOSDDisplayProcResult(JSONObject paramJSONObject) {
    }

    public void onSetOSDDisplayProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCorridorLightsModeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCorridorLightsModeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCorridorLightsSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCorridorLightsSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onGetAlarmSoundStatusProcResult(JSONObject paramJSONObject) {
    }

    public void onSetAlarmSoundStatusProcResult(JSONObject paramJSONObject) {
    }

    public void onGetWiFiListInfoProcResult(JSONObject paramJSONObject) {
    }

    public void onSyncDeviceInfoProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraBackgroundModeProcResult(JSONObject paramJSONObject) {
    }

    public void onGetDeviceConnectedSessionNumProcResult(JSONObject paramJSONObject) {
    }

    public void onGetAllTimeRecordParamProcResult(JSONObject paramJSONObject) {
    }

    public void onGetDeviceTimeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetDeviceAudioVolProcResult(JSONObject paramJSONObject) {
    }

    public void onGetDeviceAudioVolProcResult(JSONObject paramJSONObject) {
    }

    public void onResetCameraParamWithChannelProcResult(JSONObject paramJSONObject) {
    }

    public void onPlayRecOffsetCtrlProcResult(JSONObject paramJSONObject) {
    }

    public void onSetVideoFrameRateProcResult(JSONObject paramJSONObject) {
    }

    public void onGetVideoFrameRateProcResult(JSONObject paramJSONObject) {
    }

    public void onGatewayRegisterProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraScreenBrightnessProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraVolumeProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraVolumeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraTamperAlarmProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraTamperAlarmProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraAutoAnswerProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraAutoAnswerProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraToneProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraToneProcResult(JSONObject paramJSONObject) {
    }

    public void onSetBaseStationToneProcResult(JSONObject paramJSONObject) {
    }

    public void onGetBaseStationToneProcResult(JSONObject paramJSONObject) {
    }

    public void onSetPresButtonLedProcResult(JSONObject paramJSONObject) {
    }

    public void onGetPresButtonLedProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraSignalProcResult(JSONObject paramJSONObject) {
    }

    public void onGetCameraUSBStatusProcResult(JSONObject paramJSONObject) {
    }

    public void onUploadDeviceLogProcResult(JSONObject paramJSONObject) {
    }

    public void onSetSpotlightProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraSwitchProcResult(JSONObject paramJSONObject) {
    }

    public void onSetDeviceSceneModeProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraAlarmVolumeProcResult(JSONObject paramJSONObject) {
    }

    public void onOptionSDCardProcResult(JSONObject paramJSONObject) {
    }

    public void onOpenCameraMicProcResult(JSONObject paramJSONObject) {
    }

    public void onCloseCameraMicProcResult(JSONObject paramJSONObject) {
    }

    public void onOpenCameraSpeakerProcResult(JSONObject paramJSONObject) {
    }

    public void onCloseCameraSpeakerProcResult(JSONObject paramJSONObject) {
    }

    public void onSetCameraWorkModeProcResult(JSONObject paramJSONObject) {
    }

    public void onDebugModeProcResult(JSONObject paramJSONObject) {
    }

    public void onAddCameraProcResult(JSONObject paramJSONObject) {
    }

    public void onMqttCtrlProResult(JSONObject paramJSONObject) {
    }

    public void onSetRadarSensitivityProResult(JSONObject paramJSONObject) {
    }

    public void onSetWideDynaRangeResult(JSONObject paramJSONObject) {
    }

    public void onSetPowerFreqResult(JSONObject paramJSONObject) {
    }

    /**
     * From here on the parameter is named object rather than paramJSONObject; parameter names do
     * not affect overriding.
     */
    public void onSetGravitySensorResult(JSONObject object) {
    }

    public void onSetMagnetSensorResult(JSONObject object) {
    }

    public void onSyncQuickVoiceResult(JSONObject object) {
    }
}
