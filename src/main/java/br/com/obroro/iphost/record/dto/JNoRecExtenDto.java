package br.com.obroro.iphost.record.dto;

import br.com.obroro.iphost.record.entity.JNoRecordingExtension;

/**
 * Request body of /api/v1/exten: the same fields as the stored extension.
 */
public class JNoRecExtenDto extends JNoRecordingExtension {
}
