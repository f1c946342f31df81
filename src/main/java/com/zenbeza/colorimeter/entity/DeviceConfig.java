/*
 * Decodes a device configuration block into fields and encodes a writable subset of them back into
 * a command payload. The byte[] constructor moves a running offset through a fixed layout. Single
 * bytes become ints, two-byte pairs become high*256+low, sub-ranges go to the nested config
 * classes, and reserved gaps are skipped. toCmd builds a different, shorter layout from the
 * current fields plus the global prefix settings from DeviceHelper, writing 0xFF where a value is
 * absent. Callers can change fields through the setters between decoding and encoding; the
 * tolerance helpers keep the colour-difference tolerance to the single entry toCmd expects.
 */
package com.zenbeza.colorimeter.entity;

import android.util.Log;

import com.zenbeza.colorimeter.Helper.DeviceHelper;
import com.zenbeza.colorimeter.utils.ByteUtils;
import com.zenbeza.colorimeter.utils.DataArray;

import java.io.UnsupportedEncodingException;

// 设备保存配置
public class DeviceConfig {
	private int geometry; // 1字节
	private int caliber; //一字节
	private int colorMeshDifference;
    private int appearance; // 1字节
    private int structure; // 1字节
    private int spectrumStep; // 1字节
    private int spectrumStart; // 2字节
    private int spectrumEnd; // 2字节
    private LightSourceConfig lightSourceConfig; //3字节
    private int lightSource1; // 1字节
    private int lightSource2; // 1字节
    private ColorSpaceConfig colorSpaceConfig; // 5字节
    private int colorSpace; // 1字节
    /**
     * Null when the raw byte is 0xFF; otherwise the raw byte divided by 10, and toCmd multiplies
     * it back by 10.
     */
    private Double din_lab99_k_ch; // 1字节
    private ToleranceData colorSpaceTolerance; // 30字节
    private int colorDifference; // 1字节
    private ColorDifferenceConfig colorDifferenceConfig; // 2字节
    private CoefficientConfig coefficientConfig; // 10字节
    private ToleranceData colorDifferenceTolerance; // 3字节
    private AngleConfig angleConfig;
    private int angle1; // 1字节
    private int angle2; // 1字节
    private LightModeConfig lightModeConfig;
    private int lightMode; // 1字节
    private int uv1; // 1字节
    private int uv2; // 1字节
    private LanguageConfig languageConfig;
    private int language; // 1字节
    private AvgTestConfig avgTestConfig;
    private DataConfig dataConfig; // 11字节
    private TypeLibraryConfig typeLibraryConfig; // 5字节
    private CalibrationConfig calibrationConfig; // 17字节
    private int sampleNameMaxLength; // 1字节
    private int sampleNameStartLength; // 1字节
    private int testTime; // 1字节
    /**
     * Boxed, so it stays null on an object built with the no-arg constructor; the byte[]
     * constructor always sets it.
     */
    private Integer decimalDigits; // 1字节

    public DeviceConfig () {
    }

    /**
     * Reads fields in wire order, advancing start past each one; the order differs from the
     * declaration order, with caliber at offset 82 and geometry at 84. The last field,
     * decimalDigits, sits at offset 144, so the block must span at least 145 bytes.
     */
    public DeviceConfig (byte[] bytes) {
		int start = 0;
		int length = 1;
		appearance = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		structure = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		spectrumStep = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		// When the step byte is 0 the wavelength range is not read and both bounds keep their
		// default 0.
		if (spectrumStep != 0) {
			length = 2;
			// Big-endian 16-bit value: a high byte 0x01 and a low byte 0x90 give 1*256 + 144 =
			// 400.
			spectrumStart = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length/2)) * 256;
			spectrumStart += ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start + 1, length/2));
			spectrumEnd = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start + 2, length/2)) * 256;
			spectrumEnd += ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start + 3, length/2));
		}
		// 光谱起止波长共占4字节，无论是否读取
		start += 4;
		
		length = 3;
		lightSourceConfig = new LightSourceConfig(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		lightSource1 = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		lightSource2 = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 5;
		colorSpaceConfig = new ColorSpaceConfig(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		colorSpace = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		int din_lab99_k_ch_int = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		// 0xFF marks the coefficient as unset; otherwise it is stored in tenths, so a raw 15
		// becomes 1.5.
		if (0xFF != din_lab99_k_ch_int) {
			din_lab99_k_ch = din_lab99_k_ch_int/10.0;
		}
		
		length = 30;
		// The same 30-byte span that toCmd fills with ten sign-plus-magnitude values or with 0xFF.
		colorSpaceTolerance = new ToleranceData(ByteUtils.subBytes(bytes, start, length));
		start += length;
		//--x4---------------
		start += 4;
		
		length = 2;
		// toCmd does not send this 2-byte span back; after its 4 filler bytes it writes only the
		// colorDifference byte.
		colorDifferenceConfig = new ColorDifferenceConfig(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		colorDifference = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 10;
		coefficientConfig = new CoefficientConfig(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 3;
		colorDifferenceTolerance = new ToleranceData(ByteUtils.subBytes(bytes, start, length));
		start += length;
		//--x6---------------
		start += 6;
		//------------------
		angleConfig = new AngleConfig(bytes[start]);
		start += 1;
		
		length = 1;
		angle1 = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		
		length = 1;
		angle2 = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;
		//------------------
		lightModeConfig = new LightModeConfig(bytes[start]);
		start += 1;
		
		length = 1;
		lightMode = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;

		//--x2---------------
		start += 2;
		//-------------CAL 口径
		length = 1;
		// Offset 82; the two bytes before it (80-81) and the one after it are reserved and
		// skipped.
		caliber = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += 1;
		//--x1---------------
		start += 1;
		//-------------GEO 角度
		length = 1;
		geometry = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += 1;

		length = 1;
		uv1 = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;

		length = 1;
		uv2 = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;

		languageConfig = new LanguageConfig(bytes[start]);
		start += 1;

		length = 1;
		language = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += length;

        length = 3;
        avgTestConfig = new AvgTestConfig(ByteUtils.subBytes(bytes, start, length));
        start += length;
 
        length = 11;
        dataConfig = new DataConfig(ByteUtils.subBytes(bytes, start, length));
        start += length;
       
        length = 5;
        typeLibraryConfig = new TypeLibraryConfig(ByteUtils.subBytes(bytes, start, length));
        start += length;
       
        length = 17;
        calibrationConfig = new CalibrationConfig(ByteUtils.subBytes(bytes, start, length));
        start += length;
        
        length = 1;
        sampleNameMaxLength = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
        start += length;
        
        length = 1;
        sampleNameStartLength = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
        start += length;
        
        //--x16---------------
        start += 16;
        
		//---------------------------------------测试时长
		length = 1;
		testTime = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
		start += 1;

		//---------------------------------------小数位
		length = 1;
		// Offset 144; start is not advanced afterwards because nothing else is read.
		decimalDigits = ByteUtils.byteToInt(ByteUtils.subBytes(bytes, start, length));
	}

	/**
	 * Builds the payload in a fixed order, filling reserved positions and absent values with 0xFF
	 * so each section keeps its width. With two-byte magnitudes the result is 103 bytes: 4 header
	 * bytes, 30 tolerance bytes plus 4 filler, 1 + 10 + 3 colour-difference bytes, 6 status bytes,
	 * 13 single-byte settings, then two 16-byte prefixes.
	 */
	public DataArray toCmd () {
		DataArray dataArray = new DataArray();
		dataArray.add((byte)lightSource1);
		dataArray.add((byte)lightSource2);
		dataArray.add((byte)colorSpace);
		// Same 0xFF-means-unset rule as the parser. A set value is sent in tenths, and the
		// double-to-byte cast truncates, so 1.25 is sent as 12.
		if (din_lab99_k_ch == null) {
			dataArray.add((byte)0xFF);
		} else {
			dataArray.add((byte)(din_lab99_k_ch*10));
		}
		// Exactly ten values are required. Each becomes a sign byte (0xFF when negative, else
		// 0x00) and then its magnitude in hundredths, rounded, over two bytes, so -1.25 gives 0xFF
		// then 125. Any other count sends thirty 0xFF bytes. Magnitudes of 655.36 or more do not
		// fit two bytes.
		if (colorSpaceTolerance != null && colorSpaceTolerance.list.size() == 10) {
			for (int i = 0; i < colorSpaceTolerance.list.size(); i++) {
				double temp = colorSpaceTolerance.list.get(i);
				if (temp < 0) {
					dataArray.add((byte)0xFF);
				} else {
					dataArray.add((byte)0x00);
				}
				dataArray.add(ByteUtils.int2BytesHigh((int)Math.round(Math.abs(temp * 100)), 2));
			}
		} else {
			for (int i = 0; i < 30; i++) {
				dataArray.add((byte)0xFF);
			}
		}
		// Four reserved bytes, in the same place as the 4-byte gap the parser skips after the
		// colour-space tolerance.
		for (int i = 0; i < 4; i++) {
			dataArray.add((byte)0xFF);
		}
		dataArray.add((byte)colorDifference);
		// Four coefficient groups of 3, 3, 2 and 2 bytes, each sent in tenths or as 0xFF filler of
		// the same width, so this section is always 10 bytes. Only the first coefficient of each
		// group is null-checked; the others are used without a check and must be set whenever it
		// is.
		if (coefficientConfig != null) {
			if (coefficientConfig.getE_94_kl() == null) {
				for (int i = 0; i < 3; i++) {
					dataArray.add((byte)0xFF);
				}
			} else {
				dataArray.add((byte)(coefficientConfig.getE_94_kl()*10));
				dataArray.add((byte)(coefficientConfig.getE_94_kc()*10));
				dataArray.add((byte)(coefficientConfig.getE_94_kh()*10));
			}
			if (coefficientConfig.getE_00_kl() == null) {
				for (int i = 0; i < 3; i++) {
					dataArray.add((byte)0xFF);
				}
			} else {
				dataArray.add((byte)(coefficientConfig.getE_00_kl()*10));
				dataArray.add((byte)(coefficientConfig.getE_00_kc()*10));
				dataArray.add((byte)(coefficientConfig.getE_00_kh()*10));
			}
			if (coefficientConfig.getE_cmc_l() == null) {
				for (int i = 0; i < 2; i++) {
					dataArray.add((byte)0xFF);
				}
			} else {
				dataArray.add((byte)(coefficientConfig.getE_cmc_l()*10));
				dataArray.add((byte)(coefficientConfig.getE_cmc_c()*10));
			}
			if (coefficientConfig.getE_bfd_l() == null) {
				for (int i = 0; i < 2; i++) {
					dataArray.add((byte)0xFF);
				}
			} else {
				dataArray.add((byte)(coefficientConfig.getE_bfd_l()*10));
				dataArray.add((byte)(coefficientConfig.getE_bfd_c()*10));
			}
		} else {
			for (int i = 0; i < 10; i++) {
				dataArray.add((byte)0xFF);
			}
		}
		// Sent only when exactly one value is held: a sign byte, then hundredths over two bytes,
		// so 2.0 gives 0x00 then 200. Otherwise 3 bytes of 0xFF are sent.
		if (colorDifferenceTolerance != null && colorDifferenceTolerance.list.size() == 1) {
			double temp = colorDifferenceTolerance.list.get(0);
			if (temp < 0) {
				dataArray.add((byte)0xFF);
			} else {
				dataArray.add((byte)0x00);
			}
			dataArray.add(ByteUtils.int2BytesHigh((int)Math.round(Math.abs(temp * 100)), 2));
		} else {
			for (int i = 0; i < 3; i++) {
				dataArray.add((byte)0xFF);
			}
		}

		// Logs the first 52 bytes as hex at error level, before the status section is appended.
		Log.e("sss", dataArray.toHexText());
		//---------------------------------------------------Status占6个字节
		for (int i = 0; i < 6; i++) {
			dataArray.add((byte)0xFF);
		}
		//--------------------------------------------------角度 1编号  2数值
		dataArray.add((byte) angle1);
		dataArray.add((byte) angle2);

		//--------------------------SCI/SCE
		dataArray.add((byte) lightMode);

		//--------------x1
		dataArray.add((byte) 0xFF);
        //----------------------------------UV Filter
        if (0 == this.uv1) {
            // The UV values are inverted on the way out: a stored 0 is sent as 1, a stored 1 as 0,
            // and anything else as 0xFF; uv2 below uses the same mapping.
            dataArray.add((byte) 1);
        } else if (1 == this.uv1) {
            dataArray.add((byte) 0);
        } else {
            dataArray.add((byte) 0xFF);
        }

        if (0 == this.uv2) {
			dataArray.add((byte) 1);
        } else if (1 == this.uv2) {
			dataArray.add((byte) 0);
        } else {
			dataArray.add((byte) 0xFF);
        }

		dataArray.add((byte) this.language);
        // 0xFF when there is no averaging config or averaging is off (getAvgTest() returns 0);
        // otherwise the repeat count is sent.
        if (this.avgTestConfig == null) {
			dataArray.add((byte) 0xFF);
        } else if (this.avgTestConfig.getAvgTest() == 0) {
			dataArray.add((byte) 0xFF);
        } else {
			dataArray.add((byte) this.avgTestConfig.getTimes());
        }
        //---------------x3
		dataArray.add((byte) 0xFF);
		dataArray.add((byte) 0xFF);
		dataArray.add((byte) 0xFF);

        // Two bytes, black then white; each day count is sent only when its flag equals 0x0F,
        // otherwise 0xFF.
        if (this.calibrationConfig == null) {
			dataArray.add((byte) 0xFF);
			dataArray.add((byte) 0xFF);
        } else {
            if (this.calibrationConfig.getIsBlack() == 0x0F) {
				dataArray.add((byte) this.calibrationConfig.getBlackDays());
            } else {
				dataArray.add((byte) 0xFF);
            }
            if (this.calibrationConfig.getIsWhite() == 0x0F) {
				dataArray.add((byte) this.calibrationConfig.getWhiteDays());
            } else {
				dataArray.add((byte) 0xFF);
            }
        }
        //------------前缀占15个字节（超出部分丢弃）+ 一个结束符，不足部分补0xFF
        try {
            // Each prefix takes exactly 16 GBK bytes: up to 15 content bytes, a 0 terminator, then
            // 0xFF padding. A 3-byte string gives 3 + 1 + 12 = 16 bytes; a string of 16 or more
            // bytes is cut to its first 15.
            byte[] forColor = DeviceHelper.Companion.getPrefixConfig().type.getBytes("GBK");
            if(forColor.length >= 16) {
				dataArray.add(ByteUtils.subBytes(forColor, 0, 15));
				dataArray.add("\0".getBytes("GBK"));
            } else {
				dataArray.add(forColor);
				dataArray.add("\0".getBytes("GBK"));
				for (int i=0; i < 15 - forColor.length; i++) {
					dataArray.add((byte) 0xFF);
                }
        	}
            // The sample prefix follows the type prefix and uses the same 16-byte rule.
            byte[] forSample = DeviceHelper.Companion.getPrefixConfig().sample.getBytes("GBK");
            if(forSample.length >= 16) {
				dataArray.add(ByteUtils.subBytes(forSample, 0, 15));
				dataArray.add("\0".getBytes("GBK"));
            } else {
				dataArray.add(forSample);
				dataArray.add("\0".getBytes("GBK"));
				for (int i=0; i < 15 - forSample.length; i++) {
					dataArray.add((byte) 0xFF);
                }
        	}
        } catch (UnsupportedEncodingException e) {
			// If GBK is unavailable the exception is only printed, and the bytes gathered so far
			// are returned.
			e.printStackTrace();
        }
		return dataArray;
	}

    public int getAppearance() {
        return appearance;
    }

    public void setAppearance(int appearance) {
        this.appearance = appearance;
    }

    public int getStructure() {
        return structure;
    }

    public void setStructure(int structure) {
        this.structure = structure;
    }

    public int getSpectrumStep() {
        return spectrumStep;
    }

    public void setSpectrumStep(int spectrumStep) {
        this.spectrumStep = spectrumStep;
    }

    public int getSpectrumStart() {
        return spectrumStart;
    }

    public void setSpectrumStart(int spectrumStart) {
        this.spectrumStart = spectrumStart;
    }

    public int getSpectrumEnd() {
        return spectrumEnd;
    }

    public void setSpectrumEnd(int spectrumEnd) {
        this.spectrumEnd = spectrumEnd;
    }

    public LightSourceConfig getLightSourceConfig() {
        return lightSourceConfig;
    }

    public void setLightSourceConfig(LightSourceConfig lightSourceConfig) {
        this.lightSourceConfig = lightSourceConfig;
    }

    public int getLightSource1() {
        return lightSource1;
    }

    public void setLightSource1(int lightSource1) {
        this.lightSource1 = lightSource1;
    }

    public int getLightSource2() {
        return lightSource2;
    }

    public void setLightSource2(int lightSource2) {
        this.lightSource2 = lightSource2;
    }

    public ColorSpaceConfig getColorSpaceConfig() {
        return colorSpaceConfig;
    }

    public void setColorSpaceConfig(ColorSpaceConfig colorSpaceConfig) {
        this.colorSpaceConfig = colorSpaceConfig;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    public ColorDifferenceConfig getColorDifferenceConfig() {
        return colorDifferenceConfig;
    }

    public void setColorDifferenceConfig(ColorDifferenceConfig colorDifferenceConfig) {
        this.colorDifferenceConfig = colorDifferenceConfig;
    }

    public int getColorDifference() {
        return colorDifference;
    }

    public void setColorDifference(int colorDifference) {
        this.colorDifference = colorDifference;
    }

    public AngleConfig getAngleConfig() {
        return angleConfig;
    }

    public void setAngleConfig(AngleConfig angleConfig) {
        this.angleConfig = angleConfig;
    }

    public int getAngle1() {
        return angle1;
    }

    public void setAngle1(int angle1) {
        this.angle1 = angle1;
    }

    public int getAngle2() {
        return angle2;
    }

    public void setAngle2(int angle2) {
        this.angle2 = angle2;
    }

    public LightModeConfig getLightModeConfig() {
        return lightModeConfig;
    }

    public void setLightModeConfig(LightModeConfig lightModeConfig) {
        this.lightModeConfig = lightModeConfig;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public int getUv1() {
        return uv1;
    }

    public void setUv1(int uv1) {
        this.uv1 = uv1;
    }

    public int getUv2() {
        return uv2;
    }

    public void setUv2(int uv2) {
        this.uv2 = uv2;
    }

    public LanguageConfig getLanguageConfig() {
        return languageConfig;
    }

    public void setLanguageConfig(LanguageConfig languageConfig) {
        this.languageConfig = languageConfig;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public AvgTestConfig getAvgTestConfig() {
        return avgTestConfig;
    }

    public void setAvgTestConfig(AvgTestConfig avgTestConfig) {
        this.avgTestConfig = avgTestConfig;
    }

    public DataConfig getDataConfig() {
        return dataConfig;
    }

    public void setDataConfig(DataConfig dataConfig) {
        this.dataConfig = dataConfig;
    }

    public TypeLibraryConfig getTypeLibraryConfig() {
        return typeLibraryConfig;
    }

    public void setTypeLibraryConfig(TypeLibraryConfig typeLibraryConfig) {
        this.typeLibraryConfig = typeLibraryConfig;
    }

    public CalibrationConfig getCalibrationConfig() {
        return calibrationConfig;
    }

    public void setCalibrationConfig(CalibrationConfig calibrationConfig) {
        this.calibrationConfig = calibrationConfig;
    }

    public int getSampleNameMaxLength() {
        return sampleNameMaxLength;
    }

    public void setSampleNameMaxLength(int sampleNameMaxLength) {
        this.sampleNameMaxLength = sampleNameMaxLength;
    }

    public int getSampleNameStartLength() {
        return sampleNameStartLength;
    }

    public void setSampleNameStartLength(int sampleNameStartLength) {
        this.sampleNameStartLength = sampleNameStartLength;
    }

    public int getTestTime() {
        return testTime;
    }

    public void setTestTime(int testTime) {
        this.testTime = testTime;
    }

    public Integer getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public CoefficientConfig getCoefficientConfig() {
        return coefficientConfig;
    }

    public void setCoefficientConfig(CoefficientConfig coefficientConfig) {
        this.coefficientConfig = coefficientConfig;
    }

    public Double getDin_lab99_k_ch() {
        return din_lab99_k_ch;
    }

    public void setDin_lab99_k_ch(Double din_lab99_k_ch) {
        this.din_lab99_k_ch = din_lab99_k_ch;
    }

    public ToleranceData getColorSpaceTolerance() {
        return colorSpaceTolerance;
    }

	public int getCaliber() {
		return caliber;
	}

	public void setCaliber(int caliber) {
		this.caliber = caliber;
	}

	public int getGeometry() {
		return geometry;
	}

	public void setGeometry(int geometry) {
		this.geometry = geometry;
	}

    public int getColorMeshDifference() {
        return colorMeshDifference;
    }

    public void setColorMeshDifference(int colorMeshDifference) {
        this.colorMeshDifference = colorMeshDifference;
    }

    public void setColorSpaceTolerance(ToleranceData colorSpaceTolerance) {
        this.colorSpaceTolerance = colorSpaceTolerance;
    }

    /**
     * Falls back to 2.0 when no tolerance is held; otherwise returns the magnitude of the first
     * entry, so a stored -1.5 reads as 1.5.
     */
    public double getColorDifferenceTolerance() {
        if (this.colorDifferenceTolerance == null || this.colorDifferenceTolerance.list == null || this.colorDifferenceTolerance.list.size() == 0) {
            return 2.0;
        }
        return Math.abs(this.colorDifferenceTolerance.list.get(0));
    }

    /**
     * Replaces any entries with one non-negative value. That is the one-entry form toCmd encodes,
     * with a 0x00 sign byte, instead of sending 0xFF filler.
     */
    public void setDifferenceToleranceValue (double value) {
        if (this.colorDifferenceTolerance == null) {
            this.colorDifferenceTolerance = new ToleranceData();
        }
        this.colorDifferenceTolerance.list.clear();
        this.colorDifferenceTolerance.list.add(Math.abs(value));
    }
}
