/*
 * Declares colour calculations whose bodies are native code reached through JNI. Each call needs a
 * loaded native library whose symbols match this class's package, class name and method names.
 * Renaming or moving any of them makes calls fail with UnsatisfiedLinkError. Kotlin default
 * arguments such as normalize_factor = 1.0 exist only for Kotlin callers.
 */
package com.zenbeza.colorimeter.utils

/**
 * Description c工具类
 */
object JNIUtils {

    /**
     * Nothing here checks the length or order of the input array before it is passed on.
     */
    external fun getLabToRGB(input_Lab: DoubleArray): DoubleArray

    /**
     * colorSpace is passed through as a plain Int; its meaning is decided by the native code.
     */
    external fun getOthersToRGB(input_Lab: DoubleArray, colorSpace: Int): DoubleArray

    //根据反射率算颜色
    external fun getXxUseSpectrum(
        data: DoubleArray,
        observer: Byte,
        light_type: Byte,
        colorSpace: Byte,
        normalize_factor: Double = 1.0
    ): DoubleArray

    //返回美孟瑟尔
    external fun GetMunsellUseSpectrum(data: DoubleArray, observer: Byte, light_type: Byte): String

    //获得色牢度等级结果
    external fun GetColor555Result(
        input_std: DoubleArray, std_data_type: Byte, input_sam: DoubleArray, sam_data_type: Byte,
        observer: Byte, light_type: Byte, input_tolerance: DoubleArray
    ): DoubleArray

    //获得两个颜色的色差值
    external fun getTwoColorAberration(
        input_std: DoubleArray, input_sam: DoubleArray, observer: Byte, light_type: Byte,
        typeColorDataType: Byte, sampleColorDataType: Byte, colorDifference: Byte,
        coefficient1: Double, coefficient2: Double, coefficient3: Double
    ): Double

    //获得色牢度得色号
    external fun GetFinalColorFastnessFunction(
        input_std: DoubleArray, std_data_type: Byte, input_sam: DoubleArray, sam_data_type: Byte, observer: Byte, light_type: Byte): ByteArray

    //强度和色差的结果数据
    external fun GetStrengthResultFunction(
        input_std: DoubleArray, std_data_type: Byte, input_sam: DoubleArray, sam_data_type: Byte, first_observer: Byte, first_light: Byte): DoubleArray

    // 同色异谱结果
    external fun GetFinalMetamerismResultFunction(
        input_std: DoubleArray, std_data_type: Byte, input_sam: DoubleArray, sam_data_type: Byte, first_observer: Byte,
        second_observer: Byte, first_light: Byte, second_light: Byte): DoubleArray

    // 搭配
    external fun getCollocation(index: Int, input_a: Double, input_b: Double): DoubleArray

    //opacity
    external fun GetFinalOpacityFunction(input_std: DoubleArray, input_sam: DoubleArray, input_type: Int): Double

}
